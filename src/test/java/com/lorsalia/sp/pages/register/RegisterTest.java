/*
 * Exercises sign-up and sign-in against the server's accounts. The tests cover code registration
 * followed by filling the profile, one-click login with and without a token, WeChat login that
 * binds a phone, and the error toasts for resent, wrong, expired and refused codes. Each test
 * takes a fresh number from newPhone and reads the issued code through code(phone). Results are
 * checked both in the app's Cache and in the server's account data.
 */
package com.lorsalia.sp.pages.register;

import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.login.AccountTest;
import com.lorsalia.sp.pages.personalInfo.v.PersonalInfoActivity;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.v.BindMobileNumberActivity;
import com.lorsalia.sp.pages.register.v.NewRegisterActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.server.Accounts;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import cn.jiguang.verifysdk.api.JVerificationInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AccountTest {

    /** A new number gets a code, registers with it, and the new user fills the profile. */
    @Test
    public void codeRegistersNewUserWhoFillsProfile() throws Exception {
        String phone = newPhone();
        NewRegisterActivity register = open(NewRegisterActivity.class, 0);
        ((CheckBox) register.findViewById(R.id.cb_checked)).setChecked(true);
        type(register, R.id.edit_mobile, phone);
        click(register, R.id.send_code);
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        // The code screen is told it is in the register-then-login flow.
        assertEquals(IntentAction.ACTION_REGIST_THE_LOGIN, proving.getIntent().getIntExtra("action", 0));

        typeCode(proving, code(phone));
        PersonalInfoActivity info = next(PersonalInfoActivity.class);
        State.User user = accounts().byMobile(phone);
        assertNotNull(user);
        // Registration also signs the new user in, so the current user is the new account.
        assertEquals(user.id, Cache.currentUser);
        waitForIm();

        // The head tap opens a choice, ll_submit picks the album, and pickPicture answers the
        // selector.
        click(info, R.id.personal_head);
        click(info, R.id.ll_submit);
        pickPicture(info);
        type(info, R.id.nikename, "小林");
        click(info, R.id.ensure);
        assertTrue(waitFor(new Condition() {
            @Override
            public boolean holds() {
                return info.isFinishing();
            }
        }, 8000));
        JsonObject data = accounts().userData(user);
        assertEquals("小林", data.get("nickname").getAsString());
        // The uploaded head image is served under a path that holds the user's id.
        assertTrue(data.get("headImg").getAsString().startsWith("http://picture.app.example/files/" + user.id + "/"));
    }

    /** One-click login with the number the carrier stand-in vouches for; without it, NewRegisterActivity. */
    @Test
    public void oneClickLoginOrPhoneLoginPage() {
        String phone = newPhone();
        // The next one-click attempt returns code 6000 with a token the server links to this
        // phone. Logging in with it creates or finds that account.
        JVerificationInterface.setLoginResult(6000, accounts().oneClickToken(phone), "CM");
        open(RegisterActivity.class, 0);
        waitForIm();
        assertEquals(accounts().byMobile(phone).id, Cache.currentUser);

        imLogout();
        // With no result set, RegisterActivity opens NewRegisterActivity and finishes itself.
        JVerificationInterface.setLoginResult(null, null, null);
        RegisterActivity register = open(RegisterActivity.class, 0);
        next(NewRegisterActivity.class);
        assertTrue(register.isFinishing());
    }

    /** A new WeChat user binds a phone with a code, then logs in with WeChat alone. */
    @Test
    public void weChatUserBindsPhone() {
        String phone = newPhone();
        Map<String, String> info = new HashMap<>();
        // The WeChat ids are built from the phone, so each run's WeChat identity is new.
        info.put("unionid", "wx-" + phone);
        info.put("openid", "open-" + phone);
        info.put("screen_name", "微信用户");
        info.put("iconurl", "http://picture.app.example/wx.png");
        info.put("gender", "女");
        UMShareAPI.setUserInfo(SHARE_MEDIA.WEIXIN, info);
        NewRegisterActivity register = open(NewRegisterActivity.class, 0);
        click(register, R.id.wechat);
        BindMobileNumberActivity bind = next(BindMobileNumberActivity.class);
        type(bind, R.id.bind_edit_mobile, phone);
        click(bind, R.id.bind_send_code);
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        typeCode(proving, code(phone));
        // After binding, the profile screen opens. The account takes its nickname from screen_name
        // and is marked as WeChat-bound.
        next(PersonalInfoActivity.class);
        waitForIm();
        State.User user = accounts().byMobile(phone);
        JsonObject data = accounts().userData(user);
        assertEquals("微信用户", data.get("nickname").getAsString());
        assertTrue(data.get("wechatState").getAsBoolean());

        imLogout();
        // The login flag is cleared together with the IM logout, so the second screen starts
        // signed out.
        Cache.isLogged = false;
        register = open(NewRegisterActivity.class, 0);
        click(register, R.id.wechat);
        // The WeChat ids are now bound to an account, so the same WeChat login signs in without
        // asking for a phone.
        waitForIm();
        assertTrue(register.isFinishing());
        assertEquals(user.id, Cache.currentUser);
    }

    /** The code checks the register screens branch on: 20023 resend, 20009 wrong or expired code, 20001. */
    @Test
    public void codeErrors() {
        String phone = newPhone();
        NewRegisterActivity register = open(NewRegisterActivity.class, 0);
        ((CheckBox) register.findViewById(R.id.cb_checked)).setChecked(true);
        type(register, R.id.edit_mobile, phone);
        click(register, R.id.send_code);
        ProvingCodeActivity proving = next(ProvingCodeActivity.class);
        // A second send right after the first produces the frequency toast.
        click(register, R.id.send_code);
        assertTrue(toastShown(SpError.CODE_SENDING_FREQUENCY.Msg()));

        String code = code(phone);
        // Always types a code different from the issued one: 0000, or 1111 when the issued code is
        // 0000.
        typeCode(proving, code.equals("0000") ? "1111" : "0000");
        assertTrue(toastShown(SpError.PROVING_CODE_ERROR.Msg()));
        // Moves the server clock past the code's lifetime, so even the right code is refused.
        server.getState().passTime(Accounts.CODE_MILLIS + 1000);
        typeCode(proving, code);
        assertTrue(toastShown(SpError.PROVING_CODE_ERROR.Msg()));
        assertNull(accounts().byMobile(phone));

        // A code is issued for this number and typed correctly, yet registration fails with
        // REGISTER_FAILED and no account is made.
        String virtual = "17000000001";
        type(register, R.id.edit_mobile, virtual);
        click(register, R.id.send_code);
        proving = next(ProvingCodeActivity.class);
        typeCode(proving, code(virtual));
        assertTrue(toastShown(SpError.REGISTER_FAILED.Msg()));
        assertNull(accounts().byMobile(virtual));
    }
}
