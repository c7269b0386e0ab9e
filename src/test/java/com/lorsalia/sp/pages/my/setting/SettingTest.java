/*
 * Checks the settings menu and its sub-screens against the in-process server. tap clicks a view
 * and returns the Intent it started, so menu targets are checked without opening them. flip
 * toggles the nested sw switch of a settings row, and saved polls the account endpoint until a
 * boolean setting holds the expected value. Switch changes are checked on the server and, where
 * relevant, in Cache.userData and in what another user can still do.
 */
package com.lorsalia.sp.pages.my.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.my.blackList.v.BlackListActivity;
import com.lorsalia.sp.pages.my.ProfileTest;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v.MyGoodsListActivity;
import com.lorsalia.sp.pages.my.newMessageNotify.NewMessageNotifyActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.my.setting.v.SettingActivity;
import com.lorsalia.sp.pages.privacy.AddMeModeActivity;
import com.lorsalia.sp.pages.privacy.AutomaticPalyActivity;
import com.lorsalia.sp.pages.privacy.PrivacyActivity;
import com.lorsalia.sp.pages.userSecurity.AboutActivity;
import com.lorsalia.sp.pages.userSecurity.v.SecurityUserActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the menu's entries, who may add me, new message notices, autoplay. */
public class SettingTest extends ProfileTest {

    /**
     * Returns the next intent Robolectric's shadow recorded for the screen; each call consumes
     * one, so taps are checked in the order they were made.
     */
    private static Intent tap(Activity screen, int id) {
        click(screen, id);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void flip(Activity screen, int id) {
        // Settings rows wrap their switch, so the click goes to the nested sw view, as a tap on
        // the switch would.
        screen.findViewById(id).findViewById(R.id.sw).performClick();
    }

    private static boolean saved(final State.User me, final String key, final boolean value) {
        return until(new Condition() {
            @Override
            public boolean holds() {
                try {
                    // Reads data.<key> from the account; a missing key or unparsable answer counts
                    // as not yet, and polling continues for up to 10000.
                    return new JSONObject(answer(me, "GET", "accounts", null)).getJSONObject("data").getBoolean(key) == value;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 10000);
    }

    @Test
    public void menuOpensEachEntry() throws Exception {
        signIn(user("设置", "13822220001"), false);
        SettingActivity setting = open(SettingActivity.class, null);
        // Each entry pairs a menu view id with either the activity class it opens or the h5Url it
        // passes for a web page.
        Object[][] entries = {
                {R.id.account_security, SecurityUserActivity.class.getName()},
                {R.id.new_msg_notify, NewMessageNotifyActivity.class.getName()},
                {R.id.about_as, AboutActivity.class.getName()},
                {R.id.mobile_address_management, MyGoodsListActivity.class.getName()},
                {R.id.help_feedback, h5Url.HELP_FEEDBACK},
                {R.id.setting_pay_password, h5Url.SETTING_PAY_PASSWORD},
                {R.id.mobile_phone_authentication, h5Url.SETTING_RENZHENG},
        };
        for (Object[] entry : entries) {
            Intent next = tap(setting, (Integer) entry[0]);
            // A url extra marks a web-page entry, so its URL is compared; otherwise the target
            // class name is compared, e.g. help_feedback must carry h5Url.HELP_FEEDBACK.
            assertEquals(entry[1], next.hasExtra("url") ? next.getStringExtra("url") : next.getComponent().getClassName());
        }
        Intent privacy = tap(setting, R.id.privacy);
        // Privacy opens PrivacyActivity with the ACTION_PRIVACY_ACTIVITY action, where the
        // blacklist and add-me rows lead on.
        assertEquals(IntentAction.ACTION_PRIVACY_ACTIVITY, privacy.getIntExtra("action", 0));
        PrivacyActivity screen = open(PrivacyActivity.class, privacy);
        assertEquals(BlackListActivity.class.getName(), tap(screen, R.id.l_black).getComponent().getClassName());
        assertEquals(AddMeModeActivity.class.getName(), tap(screen, R.id.line_add_memode).getComponent().getClassName());

        // general: autoplay, Wi-Fi only until chosen otherwise
        PrivacyActivity general = open(PrivacyActivity.class, tap(setting, R.id.currency));
        // The general entry reuses PrivacyActivity with the blacklist row hidden; its
        // line_add_memode row then shows the autoplay mode.
        assertEquals(View.GONE, general.findViewById(R.id.l_black).getVisibility());
        assertEquals(UI.getString(R.string.only_wifi), text(general.findViewById(R.id.line_add_memode), R.id.tv_tips));
        AutomaticPalyActivity autoplay = open(AutomaticPalyActivity.class, tap(general, R.id.line_add_memode));
        // Autoplay starts at Wi-Fi only.
        assertTrue(((RadioButton) autoplay.findViewById(R.id.only_wifi)).isChecked());
        click(autoplay, R.id.close);
        assertFalse(((RadioButton) autoplay.findViewById(R.id.only_wifi)).isChecked());
        // Choosing close unchecks Wi-Fi only and stores ACTION_CLOSE under KEY_PLAY_VEDIO_AUTO,
        // which the reopened general screen then shows.
        assertEquals(IntentAction.ACTION_CLOSE, SharedUtils.getInt("KEY_PLAY_VEDIO_AUTO"));
        general = open(PrivacyActivity.class, tap(setting, R.id.currency));
        assertEquals(UI.getString(R.string.close), text(general.findViewById(R.id.line_add_memode), R.id.tv_tips));
    }

    @Test
    public void addMeSwitchesDecideWhoCanAdd() throws Exception {
        final State.User me = user("隐私", "13822220002");
        State.User other = user("路人", "13822220003");
        signIn(me, false);
        AddMeModeActivity mode = open(AddMeModeActivity.class, null);
        // QR adding starts switched on for a new user.
        assertTrue(((Switch) mode.findViewById(R.id.sw_qr_code).findViewById(R.id.sw)).isChecked());

        flip(mode, R.id.sw_qr_code);
        assertTrue(saved(me, "qrCodeAdd", false));
        assertFalse(Cache.userData.isQrCodeAdd());
        // With QR adding off, another user's request with source 3 is refused with 20005; after
        // the switch is flipped back, the same request gets 200.
        assertEquals(20005, call(other, "POST", "rosters", "{\"parallelId\":\"" + me.id + "\",\"source\":3}"));
        // the own card says so
        QRCodeActivity card = open(QRCodeActivity.class, new Intent().putExtra("action", QRCodeActivity.USER_CARD));
        // While QR adding is off, the own card shows do_not_available.
        assertEquals(View.VISIBLE, card.findViewById(R.id.do_not_available).getVisibility());

        flip(mode, R.id.sw_sp_phone);
        assertTrue(saved(me, "mobileFindOrAdd", false));
        // With mobile lookup off, a lookup by mobile gives 10001 while a lookup by id still gives
        // 200; switching parallelIdFindOrAdd off then blocks the id lookup too.
        assertEquals(10001, call(other, "GET", "accounts/13822220002/info", null));
        assertEquals(200, call(other, "GET", "accounts/" + me.id + "/info", null));
        flip(mode, R.id.sw_sp_number);
        assertTrue(saved(me, "parallelIdFindOrAdd", false));
        assertEquals(10001, call(other, "GET", "accounts/" + me.id + "/info", null));
        flip(mode, R.id.sw_group_chat);
        assertTrue(saved(me, "groupAdd", false));
        // With group adding off, a request with source 0 is refused with 20005.
        assertEquals(20005, call(other, "POST", "rosters", "{\"parallelId\":\"" + me.id + "\",\"source\":0}"));

        flip(mode, R.id.sw_qr_code);
        assertTrue(saved(me, "qrCodeAdd", true));
        assertEquals(200, call(other, "POST", "rosters", "{\"parallelId\":\"" + me.id + "\",\"source\":3}"));
    }

    @Test
    public void newMessageSwitchesAreSaved() throws Exception {
        final State.User me = user("通知", "13822220004");
        signIn(me, true);
        NewMessageNotifyActivity notify = open(NewMessageNotifyActivity.class, null);
        // Each of the four switches waits for its own key on the server before the next flip.
        flip(notify, R.id.sound);
        assertTrue(saved(me, "voice", false));
        flip(notify, R.id.shock);
        assertTrue(saved(me, "shock", false));
        flip(notify, R.id.notify_details);
        assertTrue(saved(me, "displayDetails", false));
        flip(notify, R.id.new_message);
        assertTrue(saved(me, "newMessage", false));
        // Voice and newMessage are checked in the cache; shock is checked through the reopened
        // screen instead.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return !Cache.userData.isVoice() && !Cache.userData.isNewMessage();
            }
        }, 5000));
        NewMessageNotifyActivity again = open(NewMessageNotifyActivity.class, null);
        // A reopened screen reads the saved state, so shock shows off.
        assertFalse(((Switch) again.findViewById(R.id.shock).findViewById(R.id.sw)).isChecked());
    }
}
