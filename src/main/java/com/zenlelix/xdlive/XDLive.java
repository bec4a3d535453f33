/*
 * Static entry point that shows the live page as a HomeFragment dialog and forwards JSON function
 * calls to InvokeFuncService. At most one page is held in homeFragment. Each open call first
 * dismisses the held page. Then, only when XDSDK reports a login, it builds a new fragment whose
 * arguments carry the app id, the XDSDK access token and an optional url, and shows it on the
 * activity's fragment manager. The page's open and close events are relayed to the single callback
 * stored by setCallback.
 */
package com.zenlelix.xdlive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xd.cn.common.XDSDK;
import com.zenlelix.xdlive.view.HomeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class XDLive {

    public static final int XDLiveOrientationDefault=0;//default.打开哪个页面就哪个模式
    public static final int XDLiveOrientationPortrait=1;//portrait.强制竖屏
    public static final int XDLiveOrientationLandscape=2;//landscape.强制横屏

    /**
     * Read when each event fires, not when the page is opened. A null value drops events silently,
     * and replacing it redirects events from a page that is already shown.
     */
    private static XDLiveCallback callback;

    /**
     * The page currently shown, or null. It is cleared by closeXDLive or by that page's own close
     * event.
     */
    private static HomeFragment homeFragment;

    public static void setCallback(XDLiveCallback callback){
        XDLive.callback=callback;
    }

    /**
     * The context must be an Activity because it is cast to reach the fragment manager. When XDSDK
     * is not logged in, the old page is still dismissed but nothing new is shown.
     */
    public static void openXDLive(Context context, String appid){
        if(homeFragment!=null){
            homeFragment.dismissAllowingStateLoss();
        }
        if(XDSDK.isLoggedIn()){
            homeFragment=new HomeFragment();
            // Captured so the close handler can tell whether homeFragment still points to this
            // page when the page closes.
            final HomeFragment page=homeFragment;
            homeFragment.setXDLiveCallBack(new XDLiveCallback() {
                @Override
                public void onXDLiveOpen() {
                    if(callback!=null)callback.onXDLiveOpen();
                }

                @Override
                public void onXDLiveClosed() {
                    if(callback!=null)callback.onXDLiveClosed();
                    // Clearing the reference on close lets later open and close calls skip the
                    // dismiss step; a page dismissed by a newer open leaves the newer one referenced.
                    if(homeFragment==page)homeFragment=null;
                }
            });
            Bundle bundle=new Bundle();
            bundle.putString("app_id",appid);
            bundle.putString("token", XDSDK.getAccessToken());
            homeFragment.setArguments(bundle);
            homeFragment.show(((Activity)context).getFragmentManager(),"home");
        }else {
            Log.e(XDLive.class.getSimpleName(),"Zenlelix Live can not be used without xdsdk logged in");
        }

    }

    /**
     * Works like the two-argument form, but adds an optional url and hands the orientation (one of
     * the XDLiveOrientation constants) to the page before it is shown. A null or empty url leaves
     * the bundle without a url key.
     */
    public static void openXDLive(Context context, String appId, String url, int orientation){
        if(homeFragment!=null){
            homeFragment.dismissAllowingStateLoss();
        }
        if(XDSDK.isLoggedIn()){
            homeFragment=new HomeFragment();
            final HomeFragment page=homeFragment;
            homeFragment.setXDLiveCallBack(new XDLiveCallback() {
                @Override
                public void onXDLiveOpen() {
                    if(callback!=null)callback.onXDLiveOpen();
                }

                @Override
                public void onXDLiveClosed() {
                    if(callback!=null)callback.onXDLiveClosed();
                    if(homeFragment==page)homeFragment=null;
                }
            });
            Bundle bundle=new Bundle();
            bundle.putString("app_id",appId);
            bundle.putString("token", XDSDK.getAccessToken());
            if(url!=null&&url.length()>0){
                bundle.putString("url",url);
            }
            homeFragment.setArguments(bundle);
            homeFragment.setXDLiveOrientation(orientation);
            homeFragment.show(((Activity)context).getFragmentManager(),"home");
        }else {
            Log.e(XDLive.class.getSimpleName(),"Zenlelix Live can not be used without xdsdk logged in");
        }

    }

    /**
     * Works like the four-argument form, except that no orientation is set on the page.
     */
    public static void openXDLive(Context context, String appId, String url){
        if(homeFragment!=null){
            homeFragment.dismissAllowingStateLoss();
        }
        if(XDSDK.isLoggedIn()){
            homeFragment=new HomeFragment();
            final HomeFragment page=homeFragment;
            homeFragment.setXDLiveCallBack(new XDLiveCallback() {
                @Override
                public void onXDLiveOpen() {
                    if(callback!=null)callback.onXDLiveOpen();
                }

                @Override
                public void onXDLiveClosed() {
                    if(callback!=null)callback.onXDLiveClosed();
                    if(homeFragment==page)homeFragment=null;
                }
            });
            Bundle bundle=new Bundle();
            bundle.putString("app_id",appId);
            bundle.putString("token", XDSDK.getAccessToken());
            if(url!=null&&url.length()>0){
                bundle.putString("url",url);
            }
            homeFragment.setArguments(bundle);
            homeFragment.show(((Activity)context).getFragmentManager(),"home");
        }else {
            Log.e(XDLive.class.getSimpleName(),"Zenlelix Live can not be used without xdsdk logged in");
        }

    }

    /**
     * Clearing the reference here means this page's later close event sees a different value and
     * leaves homeFragment as it is.
     */
    public static void closeXDLive(){
        if(homeFragment !=null){
            homeFragment.dismissAllowingStateLoss();
            homeFragment =null;
        }
    }

    /**
     * json invoke param.
     * not ready params reply.
     */
    public interface FuncResultListener{
        void onResult(JSONObject result);
    }

    /**
     * The listener runs once for each time a handler answers through the callback. When no handler
     * is registered, it runs once with the not-ready reply.
     */
    public static void invokeFunc(JSONObject params,final FuncResultListener listener){

        InvokeFuncService.INSTANCE.invoke(params,new InvokeFuncService.OnFuncCallbackListener() {
            @Override
            public void onFuncCallback(JSONObject result) {
                listener.onResult(result);
            }
        });

    }

    /**
     * json string param.
     */

    public interface FunResultStringListener{
        void onResult(String result);
    }

    /**
     * Text that does not parse as a JSON object gets a reply built from unityCallbackID, with
     * status -1 and "illegal params". A null result from a handler is passed on as an empty
     * string.
     */
    public static void invokeFun(String unityCallbackID,String params,final FunResultStringListener listener){
        try {
            JSONObject jsonObject=new JSONObject(params);
            InvokeFuncService.INSTANCE.invoke(jsonObject, new InvokeFuncService.OnFuncCallbackListener() {
                @Override
                public void onFuncCallback(JSONObject result) {
                    listener.onResult(result==null?"":result.toString());
                }
            });
        } catch (JSONException e) {
            JSONObject illegalParams = new JSONObject();
            try {
                illegalParams.put("unity_callback_id", unityCallbackID);
                illegalParams.put("status", -1);
                illegalParams.put("msg", "illegal params");
                listener.onResult(illegalParams.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * onXDLiveClosed also triggers the reference clearing set up in each open method.
     */
    public interface XDLiveCallback{
        void onXDLiveOpen();
        void onXDLiveClosed();
    }
}
