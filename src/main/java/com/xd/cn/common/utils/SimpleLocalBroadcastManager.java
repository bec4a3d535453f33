/*
 * Provides named in-process channels, each holding at most one receiver that is called
 * synchronously on the sender's thread. getBroadCastManager returns the same instance for a name
 * every time, so the registering side and the sending side only need to share the name.
 * Registering replaces any earlier receiver, and sends with no receiver are dropped.
 */
package com.xd.cn.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleLocalBroadcastManager {
    private BroadcastReceiver receiver;

    private static Map<String, SimpleLocalBroadcastManager> broadcastManagerMap = new ConcurrentHashMap<>();

    /**
     * Being synchronized makes the check-then-put atomic, so two threads asking for the same new
     * name get one shared instance.
     */
    public static synchronized SimpleLocalBroadcastManager
    getBroadCastManager(String broadCastName) {
        if (broadcastManagerMap.containsKey(broadCastName)) {
            return broadcastManagerMap.get(broadCastName);
        }

        SimpleLocalBroadcastManager simpleLocalBroadCastManger = new SimpleLocalBroadcastManager();
        broadcastManagerMap.put(broadCastName, simpleLocalBroadCastManger);

        return simpleLocalBroadCastManger;
    }

    private SimpleLocalBroadcastManager() { }

    public void registerReceiver(BroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    public void unRegisterReceiver() {
        receiver = null;
    }

    public void sendBroadcast(int action) {
        if (receiver != null) {
            // A fresh empty map is passed, so receivers never get null from this overload.
            receiver.onReceive(action, new HashMap<>());
        }
    }

    public void sendBroadcast(int action, Map<String, Object> map) {
        if (receiver != null) {
            receiver.onReceive(action, map);
        }
    }

    public interface BroadcastReceiver {
        void onReceive(int action, Map<String, Object> map);
    }
}
