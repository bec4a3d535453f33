/*
 * Routes JSON function calls to registered handlers. invoke passes the params and the caller's
 * callback to every registered FuncHandler in the order they were added, and each handler decides
 * whether and when to reply. With no handlers registered, it answers at once with the request's
 * id, status -1 and a "not ready" message. Null params are only logged and get no reply.
 */
package com.zenlelix.xdlive;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public enum InvokeFuncService {
    INSTANCE;

    public interface FuncHandler{
        void onInvoke(JSONObject params,OnFuncCallbackListener callback);
    }

    public interface OnFuncCallbackListener{
        void onFuncCallback(JSONObject result);
    }

    private final List<FuncHandler> funcHandlers=new ArrayList<>();

    public void addFuncHandler(FuncHandler funcHandler){
        funcHandlers.add(funcHandler);
    }

    public void removeHandler(FuncHandler funcHandler){
        funcHandlers.remove(funcHandler);
    }

    public void invoke(JSONObject params,OnFuncCallbackListener callback){

        if(params==null){
            Log.e(InvokeFuncService.class.getSimpleName(),"null params");
            return;
        }

        if(funcHandlers.size()>0){
            for(FuncHandler handler:funcHandlers )
                handler.onInvoke(params,callback);
        }else {
            // A missing id, or one that cannot be read as a number, becomes 0, so the reply always
            // carries an id field.
            long id=params.optLong("id",0);
            JSONObject result=new JSONObject();
            try {
                result.put("id",id);
                result.put("status",-1);
                result.put("msg","not ready");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onFuncCallback(result);
        }

    }
}
