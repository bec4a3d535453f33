/*
 * Checks how XDLive's two invoke entry points answer through InvokeFuncService. One form takes a
 * JSONObject and hands the reply object to its callback; the other takes a callback id and JSON
 * text and hands the reply as text. The expected strings pin three cases: with nothing registered,
 * both forms answer status -1 "not ready"; each registered handler is called and its reply is
 * passed on; and text that does not parse gets "illegal params".
 */
package com.zenlelix.xdlive;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvokeFuncServiceTest {

    @Test
    public void withoutHandlersTheReplyIsNotReady() throws JSONException {
        List<String> replies = new ArrayList<>();
        XDLive.invokeFunc(new JSONObject("{\"id\":7,\"method\":\"share\"}"), r -> replies.add(r.toString()));
        XDLive.invokeFun("cb-1", "{\"method\":\"share\"}", replies::add);
        // The object form echoes id 7. The text given to the string form has no id field, yet its
        // reply carries id 0.
        assertEquals("[{\"id\":7,\"status\":-1,\"msg\":\"not ready\"}, {\"id\":0,\"status\":-1,\"msg\":\"not ready\"}]",
                replies.toString());
    }

    @Test
    public void everyHandlerGetsTheParamsAndAnswersThroughBothForms() throws JSONException {
        List<String> replies = new ArrayList<>();
        InvokeFuncService.FuncHandler echo = (params, callback) -> {
            try {
                callback.onFuncCallback(new JSONObject().put("id", params.getLong("id")).put("status", 0));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        };
        InvokeFuncService.FuncHandler silent = (params, callback) -> callback.onFuncCallback(null);
        InvokeFuncService.INSTANCE.addFuncHandler(echo);
        InvokeFuncService.INSTANCE.addFuncHandler(silent);
        // The handlers are added to the shared INSTANCE, so the finally block removes them even
        // when a call throws. Otherwise they would stay registered for the other tests, which
        // expect "not ready" or "illegal params" replies only.
        try {
            XDLive.invokeFun("cb-2", "{\"id\":3}", replies::add);
            XDLive.invokeFunc(new JSONObject("{\"id\":4}"), r -> replies.add(String.valueOf(r)));
        } finally {
            InvokeFuncService.INSTANCE.removeHandler(echo);
            InvokeFuncService.INSTANCE.removeHandler(silent);
        }
        // Each of the two handlers answers each call, so two calls give four replies, echo first.
        // The silent handler's null reaches the string form as an empty string, and the object
        // form as "null" through String.valueOf.
        assertEquals("[{\"id\":3,\"status\":0}, , {\"id\":4,\"status\":0}, null]", replies.toString());
    }

    @Test
    public void textThatIsNotAJsonObjectGetsIllegalParams() {
        List<String> replies = new ArrayList<>();
        // The text lacks its closing brace. The reply names the call by unity_callback_id instead
        // of an id.
        XDLive.invokeFun("cb-3", "{\"id\":5", replies::add);
        assertEquals("[{\"unity_callback_id\":\"cb-3\",\"status\":-1,\"msg\":\"illegal params\"}]",
                replies.toString());
    }
}
