/*
 * Runs the account security flows against the test server's accounts: binding WeChat, changing the
 * bound phone, changing the password, cancelling and revoking an account, and the appeal form.
 * Most tests log in through loggedIn, which creates a user with the password secret_1. They then
 * move screen to screen with next, typing the codes that code(phone) returns. Results are checked
 * on the server: through userData, byMobile and petitions, and through assertLoggedOut for old
 * tokens. Background work is awaited by waitFor polls of up to 8000 ms.
 */
package com.lorsalia.sp.pages.userSecurity;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lorsalia.server.Accounts;
import com.lorsalia.server.Router;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.cancellation.v.CancellationActivity;
import com.lorsalia.sp.pages.login.AccountTest;
import com.lorsalia.sp.pages.login.v.LoginActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.v.NewRegisterActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.settingPassword.v.SettingPasswordActivity;
import com.lorsalia.sp.pages.updataPhone.v.UpdataBindPhoneActivity;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserActivity;
import com.lorsalia.sp.views.LineClickView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SecurityTest extends AccountTest {

    /**
     * The fixed password lets a test log in again later with the same secret_1, as
     * cancelAccountThenRevoke does.
     */
    private State.User loggedIn(String phone) {
        State.User user = user(phone, "secret_1");
        login(phone, "secret_1");
        return user;
    }

    /**
     * Sets the profile that the share SDK returns for a WeChat login. The unionid is the id that
     * gets bound, the openid is derived from it, and the other fields are filler.
     */
    private static void weChat(String uid) {
        Map<String, String> info = new HashMap<>();
        info.put("unionid", uid);
        info.put("openid", "open-" + uid);
        info.put("screen_name", "wx");
        info.put("iconurl", "");
        info.put("gender", "");
        UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, info);
    }

    /**
     * A LineClickView row shows its state in the tip text, such as the user id on sp_number or the
     * bind label on bind_wechat.
     */
    private static String tips(SecurityUserActivity screen, int id) {
        return ((LineClickView) screen.findViewById(id)).getTipsText();
    }

    /**
     * Passes only if the old token now gets a 401. fail throws an AssertionError, which is not a
     * Router.Failure, so the catch cannot swallow a token that is still valid.
     */
    private static void assertLoggedOut(String token) {
        try {
            server.getState().optionalUser(token);
            fail("token still valid");
        } catch (Router.Failure e) {
            assertEquals(401, e.code);
        }
    }

    /** The security screen binds and unbinds WeChat; a WeChat account bound to another user is refused (20015). */
    @Test
    public void bindAndUnbindWeChat() {
        final State.User user = loggedIn(newPhone());
        final SecurityUserActivity security = open(SecurityUserActivity.class, 0);
        assertEquals(user.id, tips(security, R.id.sp_number));
        // The unionid includes the user's id, so it cannot clash with an id bound by another test.
        weChat("wx-j11-" + user.id);
        click(security, R.id.bind_wechat);
        // Two waits: the first for the server to record the binding, the second for the screen to
        // show the bound label.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return accounts().userData(user).get("wechatState").getAsBoolean();
            }
        }, 8000));
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return security.getString(R.string.the_one_did_bind).equals(tips(security, R.id.bind_wechat));
            }
        }, 8000));

        // Clicking the row while it is bound unbinds, after the IKnow dialog is confirmed.
        click(security, R.id.bind_wechat);
        confirmIKnow(security);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !accounts().userData(user).get("wechatState").getAsBoolean();
            }
        }, 8000));

        // The other user already holds "wx-taken", so binding it for this user must show the IKnow
        // dialog instead.
        State.User other = user(newPhone(), "secret_2");
        accounts().bind(other, Accounts.WECHAT, "wx-taken");
        weChat("wx-taken");
        click(security, R.id.bind_wechat);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return IKnowView.getInstance(security).isShowing();
            }
        }, 8000));
        // This is checked after the dialog appears, so the server has already answered, and the
        // user is still unbound.
        assertFalse(accounts().userData(user).get("wechatState").getAsBoolean());
    }

    /** The old phone's code gives a secret key, the new phone's code binds it; a registered number is refused (20022). */
    @Test
    public void changeBoundPhone() {
        String phone = newPhone();
        final State.User user = loggedIn(phone);
        // Opened with the phone-change action: text_button and then the alert lead to a code check
        // on the old phone.
        UpdateResultActivity result = open(UpdateResultActivity.class, IntentAction.ACTION_SECURITY_USER_PHONE);
        click(result, R.id.text_button);
        confirmAlert();
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        click(proving, R.id.proving_send_code);
        // The old phone's code has to pass before the new number can be entered.
        typeCode(proving, code(phone));
        BindNewPhoneActivity bind = next(BindNewPhoneActivity.class);

        String taken = newPhone();
        // The number is registered to another user first, so asking for a code on it must give the
        // registered toast.
        user(taken, "secret_2");
        type(bind, R.id.new_phone, taken);
        click(bind, R.id.new_send_code);
        assertTrue(toastShown(bind.getString(R.string.mobile_number_has_been_registered)));

        final String fresh = newPhone();
        type(bind, R.id.new_phone, fresh);
        bind.findViewById(R.id.new_send_code).setEnabled(true);
        click(bind, R.id.new_send_code);
        assertTrue(toastShown(bind.getString(R.string.code_send_sucess)));
        type(bind, R.id.new_psa, code(fresh));
        click(bind, R.id.new_done);
        next(SecurityUserActivity.class);
        // assertSame shows the same user object now owns the new number, and the next line shows
        // the old number no longer maps to anyone.
        assertSame(user, accounts().byMobile(fresh));
        assertEquals(null, accounts().byMobile(phone));
    }

    /** The password is changed from the security screen; the sessions end. */
    @Test
    public void changePassword() {
        String phone = newPhone();
        loggedIn(phone);
        // The token is kept from before the change so the test can show it is invalid afterwards.
        String token = Cache.token;
        SecurityUserActivity security = open(SecurityUserActivity.class, 0);
        click(security, R.id.login_psw);
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        click(proving, R.id.proving_send_code);
        typeCode(proving, code(phone));
        SettingPasswordActivity setting = next(SettingPasswordActivity.class);
        type(setting, R.id.setting_input_password, "secret_9");
        click(setting, R.id.setting_button);
        // After the change the app lands on RegisterActivity, the old token is rejected, and only
        // the new password logs in.
        next(RegisterActivity.class);
        assertLoggedOut(token);
        login(phone, "secret_9");
    }

    /** Cancellation with a code ends the sessions; a later login offers to revoke it, and revoking logs in. */
    @Test
    public void cancelAccountThenRevoke() {
        String phone = newPhone();
        final State.User user = loggedIn(phone);
        String token = Cache.token;
        SecurityCenterActivity center = open(SecurityCenterActivity.class, 0);
        click(center, R.id.cancellation_accounts);
        CancellationActivity cancellation = next(CancellationActivity.class);
        ((CheckBox) cancellation.findViewById(R.id.cb_checked)).setChecked(true);
        click(cancellation, R.id.submit_cancellation);
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        click(proving, R.id.proving_send_code);
        typeCode(proving, code(phone));
        // Cancelling leaves the app on RegisterActivity and then NewRegisterActivity.
        next(RegisterActivity.class);
        next(NewRegisterActivity.class);
        assertLoggedOut(token);
        // The IM session is closed so the later login starts from scratch.
        imLogout();

        LoginActivity login = open(LoginActivity.class, 0);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "secret_1");
        click(login, R.id.login_login);
        // Logging in to a cancelled account shows the IKnow dialog; confirming it revokes the
        // cancellation and leads to MainActivity as the same user.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return IKnowView.getInstance(login).isShowing();
            }
        }, 8000));
        confirmIKnow(login);
        next(MainActivity.class);
        waitForIm();
        assertEquals(user.id, Cache.currentUser);
    }

    /**
     * The appeal gets its code from the server (a registered new number is refused, 20022), the
     * region from the address list, two local ID photos, which go up through the Qiniu upload before
     * the appeal is submitted; it ends on the result screen.
     */
    @Test
    public void appealForm() throws Exception {
        // The number is registered first so that using it as the new number brings the refusal
        // toast.
        String taken = newPhone();
        user(taken, "secret_2");
        SecurityCenterActivity center = open(SecurityCenterActivity.class, 0);
        click(center, R.id.find_password);
        final UpdataBindPhoneActivity appeal = next(UpdataBindPhoneActivity.class);
        type(appeal, R.id.want_replace_to_phone, taken);
        click(appeal, R.id.get_code);
        assertTrue(toastShown(appeal.getString(R.string.mobile_registered_quick_login)));
        String fresh = newPhone();
        type(appeal, R.id.want_replace_to_phone, fresh);
        click(appeal, R.id.get_code);
        // A 4-character code was issued for the fresh number.
        assertEquals(4, code(fresh).length());

        // The click sits inside the poll, so the region row is clicked again until a picker is
        // showing, for up to 8000 ms.
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                appeal.findViewById(R.id.frequent_landing_sites).performClick();
                return OptionsPickerView.getShowing() != null;
            }
        }, 8000));
        // The options picked here decide the region text that the next line asserts.
        OptionsPickerView.getShowing().select(1, 0, 0);
        assertEquals("浙江省-杭州市", ((LineClickView) appeal.findViewById(R.id.frequent_landing_sites)).getTipsText());
        // Storage permission is granted so that picking a photo can go ahead.
        shadowOf(appeal.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(appeal, R.id.upload_documents_front_photos);
        // pickPicture returns the file that was chosen; del_front becoming visible shows the front
        // photo is attached.
        File front = pickPicture(appeal);
        assertEquals(View.VISIBLE, appeal.findViewById(R.id.del_front).getVisibility());
        click(appeal, R.id.upload_documents_negative_photos);
        File back = pickPicture(appeal);
        type(appeal, R.id.after_phone, taken);
        type(appeal, R.id.porving_code, code(fresh));
        type(appeal, R.id.frequent_landing_equipment, "小米手机");
        // Earlier starts, such as the photo pickers, are cleared so that next sees the result
        // screen.
        shadowOf(appeal.getApplication()).clearNextStartedActivities();
        appeal.menuClick(R.id.lin_right);
        UpdateResultActivity result = next(UpdateResultActivity.class);
        assertEquals(IntentAction.ACTION_UPDATA_BIND_PHONE_RESULT, result.getIntent().getIntExtra("action", 0));
        // The newest petition is the last one in the list.
        Accounts.Petition petition = accounts().petitions().get(accounts().petitions().size() - 1);
        assertEquals(taken, petition.oldMobile);
        // the photos the server got are the ones picked (in the order their uploads ended)
        List<String> sent = Arrays.asList(served(petition.fullFacePhoto), served(petition.reversePhoto));
        assertTrue(sent.containsAll(Arrays.asList(read(front), read(back))));
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so a file and a download compare byte for
        // byte as strings.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    private static String served(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        String bytes = new String(in.readAllBytes(), "ISO-8859-1");
        in.close();
        return bytes;
    }
}
