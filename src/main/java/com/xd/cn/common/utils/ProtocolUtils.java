/*
 * Compares each server-supplied protocol version with the version saved locally under that
 * protocol's name. Outdated protocols are collected into the caller's list, and their keys are
 * recorded in the caller's map. saveProtocolVersion writes the version that later checks compare
 * against.
 */
package com.xd.cn.common.utils;

import com.xd.cn.common.entities.ProtocolBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProtocolUtils {

    public static final String SP_NAME_FOR_PROTOCOL = "protocol_config";

    public static void checkProtocolState(List<ProtocolBean> protocolBeanList, List<ProtocolBean> dlgProtocolList, Map<String, String> hashMap) {
        if (protocolBeanList == null || protocolBeanList.isEmpty()) {
            return;
        }

        boolean shouldShowDlg = false;
        // Stays true only if every protocol already has a saved version; a single unsaved one (-1)
        // marks the user as new, which is reported as isUpdate=false.
        boolean isOldVersion = true;
        List<String> protocolKeys = new ArrayList<>();
        StringBuilder keyBuilder = new StringBuilder();
        for (ProtocolBean protocolBean : protocolBeanList) {
            int localVersion = getProtocolVersion(protocolBean.name);
            int version = protocolBean.version;

            if (localVersion == -1) {//新用户
                isOldVersion = false;
            }

            // Unsaved protocols read as -1, so any version of 0 or more counts as outdated; e.g.
            // local 2 against server 3 is added, while local 3 against 3 is not.
            if (localVersion < version) {
                dlgProtocolList.add(protocolBean);
                protocolKeys.add(protocolBean.key);
                shouldShowDlg = true;
            }
        }

        if (shouldShowDlg) {
            // Keys are joined with underscores in list order, e.g. [a, b] becomes "a_b"; the map
            // is only written when at least one protocol is outdated.
            for (int i = 0; i < protocolKeys.size(); i++) {
                if (i != 0) {
                    keyBuilder.append("_");
                }

                keyBuilder.append(protocolKeys.get(i));
            }

            hashMap.put("protocolKeys", keyBuilder.toString());
            hashMap.put("isUpdate", String.valueOf(isOldVersion));
        }
    }

    private static int getProtocolVersion(String name) {
        SP sp = SP.getSP(SP_NAME_FOR_PROTOCOL);
        return sp.getInt(name, -1);
    }

    public static void saveProtocolVersion(String protocolName, int version) {
        SP sp = SP.getSP(SP_NAME_FOR_PROTOCOL);
        sp.putInt(protocolName, version);
    }
}
