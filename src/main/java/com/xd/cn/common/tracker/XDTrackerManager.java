/*
 * Forwards game tracking events to TapDB, but only after init(true) has switched reporting on. The
 * public methods pack their arguments into a map under the DefaultTrackEvent or
 * XDAppEventParameterName keys and send it through trackEvent, which checks the flag and hands the
 * event to tapDBRealTrack. That method dispatches on the event name. User and role events become
 * TapDB setUser, setServer and setLevel calls, and payment events become onCharge. Tutorial,
 * role-creation and TapADJ purchase events are dropped, and any other name goes to
 * TapDB.trackEvent with the map as JSON properties. One lazily created instance is shared by all
 * callers.
 */
package com.xd.cn.common.tracker;

import com.tds.tapdb.sdk.TapDB;
import com.xd.cn.common.utils.TDSLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * TapDB 追踪.
 */
public class XDTrackerManager {

    public interface TapLoginDelegate {
        public void setUser(final String tapLoginRole, final String tapServerId, final int tapLoginLevel);
    }

    /**
     * Starts false, so every event is discarded until init(true) is called, and trackEvent reads
     * it on each call.
     */
    private boolean enableTapDB = false;

    public static XDTrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization ensures there is only one.
     */
    private static class TrackerManagerHolder {
        public static XDTrackerManager INSTANCE = new XDTrackerManager();
    }

    /**
     * Can be called again later to turn reporting on or off for all following events.
     */
    public void init(boolean enableTapDB) {
        this.enableTapDB = enableTapDB;
    }

    private XDTrackerManager() {
    }


    /**
     * 上报玩家用户id.
     *
     * @param userId visitor_id
     */
    public void trackUser(String userId) {
        // The id reaches TapDB.setUser through the TRACK_EVENT_USER_BY_ID branch, and
        // String.valueOf turns a null userId into the string "null".
        Map<String, Object> eventsMap = new HashMap<>();
        eventsMap.put(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, eventsMap);
    }

    /**
     * 上报角色信息.
     *
     * @param roleId
     * @param roleName
     * @param serverId
     * @param level
     */
    public void trackUser(String roleId, String roleName, String serverId, int level) {
        // Only serverId and level reach TapDB, because the TRACK_EVENT_USER branch reads neither
        // roleId nor roleName. level is boxed to Integer here, which the later (int) cast relies
        // on.
        Map<String, Object> eventsMap = new HashMap<>();
        eventsMap.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID, roleId);
        eventsMap.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME, roleName);
        eventsMap.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID, serverId);
        eventsMap.put(DefaultTrackEvent.TRACK_KEY_LEVEL, level);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, eventsMap);
    }

    /**
     * 上报成就信息.
     */
    public void trackAchievement() {
        // No branch of tapDBRealTrack matches this name, so it goes to TapDB.trackEvent with an
        // empty JSON object as properties.
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT);
    }

    /**
     * 上报完成新手指引.
     */
    public void eventCompletedTutorial() {
        // The empty map only fills the signature, because tapDBRealTrack sends nothing for this
        // event or for the role-creation event below.
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, new HashMap());
    }

    /**
     * 上报角色创建成功
     */
    public void eventCreateRole() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE,new HashMap());
    }

    /**
     * 根据事件名来 track event, 如 tds_user.
     *
     * @param event_name
     */
    public void trackEvent(String event_name) {
        // Passes an empty map rather than null, so the generic branch builds an empty JSONObject.
        Map<String, Object> eventsMap = new HashMap<>();
        trackEvent(event_name, eventsMap);
    }

    /**
     * 上报自定义事件.
     *
     * @param event_name:        事件名
     * @param event_values_map： 事件参数
     */
    public void trackEvent(String event_name, Map<String, Object> event_values_map) {
        // This is the single gate for all reporting: while enableTapDB is false the call returns
        // without touching TapDB.
        if (enableTapDB) {
            tapDBRealTrack(event_name, event_values_map);
        }
    }

    /**
     * 付费成功.
     * @param productID        商品 ID.
     * @param price            商品的价格，以货币单位填写，上报时换算为分
     * @param orderId          支付订单 ID
     * @param currency         货币符号: 如 USD
     */
    public void trackPaymentSuccess(String productID, String price, String orderId, String currency) {
        // price is stored as the caller's string in currency units, and tapDBRealTrack converts it
        // to cents. A value that doesn't parse as a float causes the whole charge to be logged and
        // dropped.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, productID);
        paramsMap.put(DefaultTrackEvent.TRACK_KEY_PRICE, price);
        paramsMap.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID, orderId);
        paramsMap.put(DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, paramsMap);
    }

    /**
     *  TapADJ 付费成功.
     *
     * @param orderID   payment transaction Id
     * @param productID payment product Id
     * @param revenue   payment revenue
     * @param currency  currency 货币符号: 如 USD
     * @param quantity  payment quantity
     */
    public void trackPurchaseEvent(String orderID, String productID, String revenue, String currency, String quantity) {
        // Builds the purchase map under the xd_key_ names. trackEvent only calls tapDBRealTrack,
        // and that method skips XD_EVENT_ADJ_PURCHASE, so nothing from this map is sent.
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(XDAppEventParameterName.EVENT_PARAM_ORDER_ID, orderID);
        paramsMap.put(XDAppEventParameterName.EVENT_PARAM_PRODUCT_ID, productID);
        paramsMap.put(XDAppEventParameterName.EVENT_PARAM_REVENUE, revenue);
        paramsMap.put(XDAppEventParameterName.EVENT_PARAM_CURRENCY, currency);
        paramsMap.put(XDAppEventParameterName.EVENT_PARAM_QUANTITY, quantity);

        trackEvent(XDAppEventType.XD_EVENT_ADJ_PURCHASE, paramsMap);
    }

    /**
     * TapDB 实时追踪上报.
     *
     * @param event_name
     * @param event_values_map
     */
    private void tapDBRealTrack(String event_name, Map<String, Object> event_values_map) {
        // event_name must not be null, since equals is called on it. The checks are tried in
        // order, and the final else takes every name not listed.
        if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            // 处理玩家用户id
            TapDB.setUser(String.valueOf(event_values_map.get(DefaultTrackEvent.TRACK_KEY_USER_ID)));
        } else if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            // 处理角色信息
            try {
                // Each key is checked on its own, so a map holding only the server or only the
                // level still updates that one.
                if (event_values_map.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    String serverId = (String) event_values_map.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID);
                    TapDB.setServer(serverId);
                }
                if (event_values_map.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    // A missing or non-Integer value throws here, and the catch below turns it
                    // into a log line after setServer has already run.
                    int level = (int) event_values_map.get(DefaultTrackEvent.TRACK_KEY_LEVEL);
                    TapDB.setLevel(level);
                }
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)
                || event_name.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // 完成新手指南、创建角色，不需要上报
        } else if (event_name.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            // 处理付费成功
            try {
                String orderId = (String) event_values_map.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID);
                String productID = (String) event_values_map.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID);
                String priceStr = (String) event_values_map.get(DefaultTrackEvent.TRACK_KEY_PRICE);
                // A null or non-numeric price throws here, so onCharge is skipped and only the
                // error message is logged.
                float price = Float.parseFloat(priceStr);
                // Converts to cents, rounded to the nearest cent. For example, "6.00" gives 600
                // and "0.29" gives 29.
                long priceLong = Math.round(price * 100d);
                String currency = (String) event_values_map.get(DefaultTrackEvent.TRACK_KEY_CURRENCY);
                TapDB.onCharge(orderId, productID, priceLong, currency, "");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (event_name.equals(XDAppEventType.XD_EVENT_ADJ_PURCHASE)) {
            // tapadj 付费成功事件，不需要上报
        } else {
            // Any other event is sent with its parameter map as the event's properties.
            TapDB.trackEvent(event_name, event_values_map == null ? null : new JSONObject(event_values_map));
        }
    }

    /**
     * 默认的追踪事件.
     */
    public static class DefaultTrackEvent {
        // 事件名

        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";
        /**
         * tapDBRealTrack matches these names by string equality, so changing a value changes which
         * branch handles that event.
         */
        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";
        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";
        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";


        // 事件参数
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";
        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        /**
         * These are read back in the TRACK_EVENT_USER branch, where the level value must be an
         * Integer for its cast to succeed.
         */
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";
        public static final String TRACK_TUTORIAL_ID = "tds_key_tutorial_id";

        // 付费参数
        public static final String TRACK_KEY_PRICE = "tds_key_price";// 货币单位价格
        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";// 货币类型
        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";// 订单 id
        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";// 商品 id
    }
}
