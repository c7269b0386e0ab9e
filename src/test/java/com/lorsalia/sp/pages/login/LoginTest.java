/*
 * Exercises login end to end against the test server: password login with its two refusals, the
 * forgotten-password chain of screens, token refresh across expiry, and logout from the settings
 * screen. Screens are driven by typed text and clicks. The token checks instead call the login
 * presenter directly and collect its callbacks in a list, where "ok" marks success and an Integer
 * holds the error code.
 */
package com.lorsalia.sp.pages.login;

import com.lorsalia.server.Accounts;
import com.lorsalia.server.Router;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.login.p.LoginPresenter;
import com.lorsalia.sp.pages.login.v.LoginActivity;
import com.lorsalia.sp.pages.login.v.LoginViewInterface;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.my.setting.v.SettingActivity;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.register.v.RetrievepasswordActivity;
import com.lorsalia.sp.pages.settingPassword.v.SettingPasswordActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.priviren.aimcore.DTClient;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each test takes a new phone number, so accounts from other tests in the same run never collide.
 */
public class LoginTest extends AccountTest {

    /** A wrong password and an unregistered number are refused; the right password opens MainActivity. */
    @Test
    public void passwordLogin() {
        String phone = newPhone();
        State.User user = user(phone, "secret_1");
        LoginActivity login = open(LoginActivity.class, 0);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "secret_2");
        click(login, R.id.login_login);
        // Both refusals are recognized only by their toast text, which toastShown polls for up to
        // 8000 ms.
        assertTrue(toastShown(SpError.PHONE_OR_PASSWORD_ERROR.Msg()));

        // A number never registered, paired with the correct password of the other account.
        type(login, R.id.login_phone, newPhone());
        type(login, R.id.login_password, "secret_1");
        click(login, R.id.login_login);
        assertTrue(toastShown(SpError.NOT_REGISTERED.Msg()));

        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "secret_1");
        click(login, R.id.login_login);
        next(MainActivity.class);
        waitForIm();
        // Both the cached current user and the cached user data must hold the server's id for this
        // account.
        assertEquals(user.id, Cache.currentUser);
        assertEquals(user.id, Cache.userData.getParallelId());
    }

    /** Forgot password: code to the phone, its secret key, the new password; the old one stops working. */
    @Test
    public void forgottenPassword() {
        String phone = newPhone();
        user(phone, "secret_1");
        LoginActivity login = open(LoginActivity.class, 0);
        click(login, R.id.login_forget_password);
        RetrievepasswordActivity retrieve = next(RetrievepasswordActivity.class);
        type(retrieve, R.id.regist_input_phone, phone);
        click(retrieve, R.id.regist_send_code);
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        // The code screen is opened with the forgotten-password action, and after a correct code
        // the next screen must be the password setting one.
        assertEquals(IntentAction.ACTION_FORGET_THE_PASSWORD, proving.getIntent().getIntExtra("action", 0));
        typeCode(proving, code(phone));
        SettingPasswordActivity setting = next(SettingPasswordActivity.class);
        type(setting, R.id.setting_input_password, "secret_3");
        click(setting, R.id.setting_button);
        next(RegisterActivity.class);

        // The old password now fails with the same code as any wrong password, read from the
        // presenter's failure callback.
        assertEquals(SpError.PHONE_OR_PASSWORD_ERROR.Code(), loginError(phone, "secret_1"));
        login(phone, "secret_3");
    }

    /** A token saved over a week ago and an expired access token are refreshed by the client; an expired refresh token ends the session (20011). */
    @Test
    public void expiredTokens() {
        String phone = newPhone();
        user(phone, "secret_1");
        login(phone, "secret_1");
        String token = Cache.token;
        // Moving the saved token time back by the presenter's full validity span makes
        // withinTimeLogin refresh the token; the assertNotEquals below confirms a new one was
        // issued.
        SharedUtils.saveLong("KEY_TOKEN_LAST_TIME", SharedUtils.getLong("KEY_TOKEN_LAST_TIME") - LoginPresenter.TOKEN_AVAILABLE_TIME);
        final List<Object> results = new ArrayList<>();
        LoginPresenter presenter = presenter(results);
        presenter.withinTimeLogin(token);
        waitForResult(results);
        assertEquals("ok", results.get(0));
        assertNotEquals(token, Cache.token);

        token = Cache.token;
        results.clear();
        // Advancing the server clock past the access token's lifetime; the client still ends with
        // "ok" and a new token.
        server.getState().passTime(State.TOKEN_MILLIS + 1000);
        presenter.withinTimeLogin(token);
        waitForResult(results);
        assertEquals("ok", results.get(0));
        assertNotEquals(token, Cache.token);
        // Confirms the server accepts the new token, since a refused token throws here, as the
        // logout test shows with a 401.
        server.getState().optionalUser(Cache.token);

        results.clear();
        // Moving past the refresh lifetime as well leaves nothing to refresh with, so the failure
        // callback receives the refresh-expired code.
        server.getState().passTime(Accounts.REFRESH_MILLIS + 1000);
        presenter.withinTimeLogin(Cache.token);
        waitForResult(results);
        assertEquals(SpError.REFRESH_TOKEN_EXCESS_OF_TIME.Code(), results.get(0));
    }

    /** Logging out from the settings ends the token on the server and the IM connection. */
    @Test
    public void logoutFromSettings() {
        String phone = newPhone();
        user(phone, "secret_1");
        login(phone, "secret_1");
        String token = Cache.token;
        SettingActivity setting = open(SettingActivity.class, 0);
        click(setting, R.id.exit);
        confirmIKnow(setting);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !DTClient.getInstance().isLogged();
            }
        }, 8000));
        assertFalse(Cache.isLogged);
        // The server must reject the ended token with a 401 failure; returning normally fails the
        // test.
        try {
            server.getState().optionalUser(token);
            fail("token still valid");
        } catch (Router.Failure e) {
            assertEquals(401, e.code);
        }
    }

    /**
     * Returns the first callback result cast to Integer, so a login that succeeded here would
     * throw on the "ok" string.
     */
    private static int loginError(String phone, String password) {
        final List<Object> results = new ArrayList<>();
        presenter(results).psdLogin(phone, password, false);
        waitForResult(results);
        return (Integer) results.get(0);
    }

    private static LoginPresenter presenter(final List<Object> results) {
        return new LoginPresenter(new LoginViewInterface() {
            @Override
            public void loginSuccess() {
                results.add("ok");
            }

            @Override
            public void hasBind(String type) {
            }

            @Override
            public void failed(SpException e) {
                // Failures record the error code, not the exception, so callers compare plain
                // numbers.
                results.add(e.getErrorCode());
            }
        });
    }

    private static void waitForResult(final List<Object> results) {
        // Waits up to 8000 ms for any callback; callers read only element 0 and clear the list
        // between calls.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !results.isEmpty();
            }
        }, 8000));
    }
}
