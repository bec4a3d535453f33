/*
 * Feeds parsed JSON objects to NetServerErrorChecker.invoke and checks which pass silently and
 * which throw an XDError with a given code and message.
 */
package com.xd.cn.common.net.client.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonParser;
import com.xd.cn.common.base.XDError;

import org.junit.Test;

/** H1: the response shapes the tds client accepts or turns into an XDError. */
public class NetServerErrorCheckerTest {

    @Test
    public void successFlagOrCode200PassesEveryOtherShapeThrows() {
        // A true success flag passes even with code 500, so the flag is looked at before the code.
        check("{\"success\":true,\"code\":500}");
        check("{\"code\":200}");
        assertError("{\"success\":false,\"data\":{\"code\":40021,\"msg\":\"账号已冻结\"}}", 40021, "账号已冻结");
        assertError("{\"success\":false}", 9999, "");
        assertError("{\"code\":401,\"msg\":\"登录已失效\"}", 401, "登录已失效");
        assertError("{\"code\":500}", 500, "");
        assertError("{\"data\":{}}", 9999, "illegal response");
    }

    private static void check(String json) {
        new NetServerErrorChecker().invoke(JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Fails if the body is accepted; otherwise compares the thrown code and message, with the JSON
     * as the assertion message so a failing case names itself.
     */
    private static void assertError(String json, int code, String msg) {
        try {
            check(json);
            fail("accepted " + json);
        } catch (XDError e) {
            assertEquals(json, code, e.getCode());
            assertEquals(json, msg, e.getMessage());
        }
    }
}
