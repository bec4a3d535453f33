/*
 * Checks the map of common query parameters that ArgumentsLoader.Builder produces through
 * convertToHeadMap: which unset or empty builder values are left out, and how the timestamp from a
 * supplied ArgumentsMethod becomes the time entry.
 */
package com.xd.cn.common.net.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

/** H1: which common query parameters ArgumentsLoader hands to CommonQueriesRewriteInterceptor. */
public class ArgumentsLoaderTest {

    @Test
    public void unsetValuesAreLeftOut() {
        assertEquals("{}", new ArgumentsLoader.Builder().channel(null).build().convertToHeadMap().toString());
        Map<String, String> map = new ArgumentsLoader.Builder().clientId("c1").channel("").appVersionNum(0)
                .did("d1").androidId("a1").build().convertToHeadMap();
        // The TreeMap sorts the keys so the expected string does not depend on iteration order;
        // appVerCode 0 is kept while the empty channel is not.
        assertEquals("{anid=a1, appVerCode=0, clientId=c1, did=d1}", new TreeMap<>(map).toString());
    }

    @Test
    public void timeIsSentInWholeSecondsReadAtEachConversion() {
        final long[] now = {1700000000999L};
        ArgumentsLoader loader = new ArgumentsLoader.Builder().argumentsMethod(new ArgumentsLoader.ArgumentsMethod() {
            @Override
            public long getTimestamp() {
                return now[0];
            }
        }).build();
        assertEquals("1700000000", loader.convertToHeadMap().get("time"));
        // 1700000061000 ms becomes "1700000061": the millisecond remainder is dropped, and the
        // changed value shows the clock is read on each call.
        now[0] = 1700000061000L;
        assertEquals("1700000061", loader.convertToHeadMap().get("time"));
    }
}
