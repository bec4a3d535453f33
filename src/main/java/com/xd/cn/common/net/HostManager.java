/*
 * Keeps a ranked list of five API hosts, three primary and two backup, hands out the top one, and
 * lowers a host's weight after failures so others rise above it. init builds the list once, with
 * release or test hosts and a shuffled default order inside each group, and sorts it. poll
 * re-sorts, records the chosen baseUrl as currentHost and returns that host; reduceWeight and
 * resetHostWeight then act on currentHost. init, poll, reduceWeight and resetHostWeight lock on
 * the HostManager class, and app must be assigned from outside for the network check.
 */
package com.xd.cn.common.net;

import android.app.Application;
import android.util.Log;

import com.xd.cn.common.utils.NetworkStatusHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class HostManager {

    public static Application app = null;

    private static final String TAG = "HttpEventListener";

    private String currentHost;


    static class Holder {
        static HostManager INSTANCE = new HostManager();
    }

    public static HostManager getInstance() {
        return Holder.INSTANCE;
    }

    private boolean initialized = false;
    /**
     * Stays empty until init runs, so poll requires init first or get(0) throws.
     */
    List<HostInfo> hostPriorityList = new ArrayList<>(5);
    private HostComparator hostComparator = new HostComparator();

    public void init(boolean isRelease) {
        synchronized (HostManager.class) {
            if (initialized) {
                return;
            }
            List<Integer> majorOrderList = Arrays.asList(0, 1, 2);
            Random random = new Random(System.currentTimeMillis());
            // nextInt(3) gives 0 to 2, and swapping that index with slot 0 moves its value to the
            // front: dice 2 turns [0,1,2] into [2,1,0], leaving the other slots mostly in place.
            int majorDice = random.nextInt(3);
            Collections.swap(majorOrderList, 0, majorDice);
            Log.d(TAG, "major order list:" + Arrays.toString(majorOrderList.toArray()));

            List<Integer> backupOrderList = Arrays.asList(0, 1);
            // Same for the backups: dice 1 turns [0,1] into [1,0].
            int backupDice = random.nextInt(2);
            Collections.swap(backupOrderList, 0, backupDice);
            Log.d(TAG, "backup order list:" + Arrays.toString(backupOrderList.toArray()));
            if (isRelease) {
                // Arrays.asList gives a fixed-size list; sort and reverse still work since they
                // only replace elements, while adding or removing would throw.
                hostPriorityList = Arrays.asList(
                        new HostInfo("https://sdk-api.example", true, majorOrderList.get(0)),
                        new HostInfo("https://sdk-api.example", true, majorOrderList.get(1)),
                        new HostInfo("https://sdk-api.example", true, majorOrderList.get(2)),
                        new HostInfo("https://sdk-api.example", false, backupOrderList.get(0)),
                        new HostInfo("https://sdk-api.example", false, backupOrderList.get(1))
                );
            } else {
                hostPriorityList = Arrays.asList(
                        new HostInfo("http://test-sdk-api.example", true, majorOrderList.get(0)),
                        new HostInfo("http://test-sdk-api.example", true, majorOrderList.get(1)),
                        new HostInfo("http://test-sdk-api.example", true, majorOrderList.get(2)),
                        new HostInfo("http://test-sdk-api.example", false, backupOrderList.get(0)),
                        new HostInfo("http://test-sdk-api.example", false, backupOrderList.get(1))
                );
            }

            hostComparator = new HostComparator();
            Collections.sort(hostPriorityList, hostComparator);
            // Sorting ascending then reversing puts the highest rank first. With all weights at 0
            // and major order [2,1,0], the first primary, holding defaultOrder 2, comes first.
            Collections.reverse(hostPriorityList);
            initialized = true;
        }
    }

    /**
     * Ranks by weight first, where the higher (less reduced) weight ranks higher; at equal weight
     * a primary outranks a backup, and within one group the larger defaultOrder ranks higher.
     */
    static class HostComparator implements Comparator<HostInfo> {
        @Override
        public int compare(HostInfo o1, HostInfo o2) {
            if (o1.weight == o2.weight) {
                if (o1.isPrimary && o2.isPrimary) {//如果在一个分组中,按顺序轮转
                    return o1.defaultOrder - o2.defaultOrder;
                } else if (o1.isPrimary) {//主分组排在备用分组之前
                    return 1;
                } else if (o2.isPrimary) {
                    return -1;
                } else {//都是备用分组的话,仍然做轮转
                    return o1.defaultOrder - o2.defaultOrder;
                }
            } else {
                return o1.weight - o2.weight;
            }
        }
    }

    /**
     * Linear search by exact baseUrl; returns null when nothing matches, including a null
     * argument. If entries share a baseUrl, the first in current list order wins.
     */
    public HostInfo getHost(String baseUrl) {
        for (int i = 0; i < hostPriorityList.size(); i++) {
            HostInfo host = hostPriorityList.get(i);
            if (host != null && host.baseUrl.equals(baseUrl)) {
                return host;
            }
        }
        return null;
    }

    /**
     * Acts on currentHost, the host last returned by poll, not on the argument; before any poll
     * currentHost is null and nothing changes.
     */
    public void resetHostWeight(String baseUrl) {
        synchronized (HostManager.class) {
            HostInfo host = getHost(currentHost);
            if (host != null) {
                host.resetWeight();
            }
        }
    }

    public void reduceWeight(String baseUrl) {
        synchronized (HostManager.class) {
            // Weight is lowered only while the device reports a network, so failures while offline
            // leave the ranking alone.
            if (NetworkStatusHelper.isNetworkAvailable(app)) {
                HostInfo host = getHost(currentHost);
                Log.d(TAG, "reduce weight:" + currentHost);
                if (host != null) {
                    host.reduceWeight();
                }
            }
        }
    }

    public HostInfo poll() {
        synchronized (HostManager.class) {
            // Re-sorting on each call applies weight changes made since the last poll: after one
            // reduceWeight the current host sits at -1 and any host still at 0 moves ahead of it.
            Collections.sort(hostPriorityList, hostComparator);
            Collections.reverse(hostPriorityList);
            currentHost = hostPriorityList.get(0).baseUrl;
            Log.d(TAG, Arrays.toString(hostPriorityList.toArray()));
            return hostPriorityList.get(0);
        }
    }


    public static class HostInfo {
        public final String baseUrl;
        public final boolean isPrimary;
        /**
         * Starts at 0 and only decreases, until resetWeight puts it back to 0.
         */
        private int weight;
        private int defaultOrder;


        public HostInfo(String baseUrl, boolean isPrimary, int defaultOrder) {
            this.baseUrl = baseUrl;
            this.isPrimary = isPrimary;
            this.defaultOrder = defaultOrder;
            this.weight = 0;
        }

        public void resetWeight() {
            this.weight = 0;
        }

        public void reduceWeight() {
            // The guard stops the decrement from wrapping past Integer.MIN_VALUE to the maximum
            // value.
            if (weight > Integer.MIN_VALUE) {
                weight--;
            }
        }

        @Override
        public String toString() {
            return "HostInfo{" +
                    "baseUrl='" + baseUrl + '\'' +
                    ", isPrimary=" + isPrimary +
                    ", weight=" + weight +
                    ", defaultOrder=" + defaultOrder +
                    '}';
        }
    }
}
