/*
 * Runs NetConnection.getReq against the test server and records the asynchronous outcome in a
 * two-slot array, through one MainCallBack. A response stores its status code and body; a failure
 * stores the SpException. await() polls for up to five seconds until the first slot is filled, so
 * each test reads answer[0] as either an Integer code or an exception. The @After step clears
 * Cache.token so the expired token does not carry over. The last test checks StringUtil's phone
 * and password rules.
 */
package com.lorsalia.sp.utils;

import com.lorsalia.sp.AppTest;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's HTTP client: its envelope, and the error paths the models branch on. */
public class NetConnectionTest extends AppTest {

    private static final String HOME_APPS = "http://api.app.example/cms/v1/site_module/home";

    /**
     * Slot 0 holds the status code or the exception; slot 1 holds the body and stays null when the
     * request fails.
     */
    private final Object[] answer = new Object[2];

    private final NetConnection.MainCallBack callBack = new NetConnection.MainCallBack() {
        @Override
        public void onFailed(SpException e) {
            answer[0] = e;
        }

        @Override
        public void onResponse(int code, String json) {
            answer[0] = code;
            answer[1] = json;
        }
    };

    private Object await() {
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return answer[0] != null;
            }
        }, 5000));
        return answer[0];
    }

    @After
    public void noToken() {
        Cache.token = "";
    }

    @Test
    public void envelopeGivesCodeAndBody() throws Exception {
        NetConnection.getReq(HOME_APPS, callBack);
        // await returns an Integer, which equals the boxed 200 only when the callback went through
        // onResponse.
        assertEquals(200, await());
        JSONObject body = new JSONObject((String) answer[1]);
        // The body repeats the status in its own resp_code field, next to the non-empty data
        // array.
        assertEquals(200, body.getInt("resp_code"));
        assertTrue(body.getJSONArray("data").length() > 0);
    }

    @Test
    public void serverErrorCodeReachesCaller() throws Exception {
        NetConnection.getReq("http://api.app.example/cms/v1/no_such_thing", callBack);
        // A 404 status still comes back through onResponse as a code, not as an SpException.
        assertEquals(404, await());
    }

    @Test
    public void expiredTokenWithoutRefreshTokenMeansLoginAgain() {
        // An expired access token with no refresh token stored fails with
        // REFRESH_TOKEN_EXCESS_OF_TIME, rather than returning a status code.
        Cache.token = "bearer expired";
        NetConnection.getReq(HOME_APPS, callBack);
        Object result = await();
        assertTrue(result instanceof SpException);
        assertEquals(SpError.REFRESH_TOKEN_EXCESS_OF_TIME.Code(), ((SpException) result).getErrorCode());
    }

    @Test
    public void unreachableServerIsNetError() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves a port nothing listens
        // on, so the connection is refused.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        NetConnection.getReq("http://127.0.0.1:" + port + "/x", callBack);
        Object result = await();
        assertTrue(result instanceof SpException);
        assertEquals(SpError.NET_ERROR.Code(), ((SpException) result).getErrorCode());
        // The body slot stays null because onResponse never ran.
        assertNull(answer[1]);
    }

    @Test
    public void phoneAndPasswordRules() {
        // Eleven digits starting with 1 pass; ten digits, or a leading 2, do not.
        assertTrue(StringUtil.isMatch("13800138000"));
        assertFalse(StringUtil.isMatch("1380013800"));
        assertFalse(StringUtil.isMatch("23800138000"));
        // regularPassWord is true for a password the screens refuse
        assertFalse(StringUtil.regularPassWord("abc123"));
        assertTrue(StringUtil.regularPassWord("abc"));
        // The literal string "null" counts as empty.
        assertTrue(StringUtil.isEmpty("null"));
    }
}
