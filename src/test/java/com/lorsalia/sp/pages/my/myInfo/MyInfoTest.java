/*
 * Exercises the profile screen against the in-process server. Each test signs in a fresh user,
 * changes something through the UI, then checks that the server account and the app's
 * Cache.userData agree. The avatar test follows the uploaded picture into the large preview and
 * its save action. The nickname, sex and region test uses the edit screen and OptionsPickerView
 * pickers. The card test checks the own QR card and its save and scan buttons.
 */
package com.lorsalia.sp.pages.my.myInfo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lorsalia.server.Members;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.pages.my.ProfileTest;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.my.upHead.v.UpHeadActivity;
import com.lorsalia.sp.pages.settingRemarks.v.SettingRemarksActivity;
import com.lorsalia.sp.utils.UI;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's profile: avatar, nickname, sex, region and the own QR card. */
public class MyInfoTest extends ProfileTest {

    @Test
    public void avatarIsUploadedAndViewed() throws Exception {
        final State.User me = user("小明", "13811110001");
        signIn(me, false);
        // Task 201 is claimed before the upload so that its status afterwards can be compared with
        // Members.NOT_REWARDED.
        Members.of(state()).claimTask(me.id, 201);
        MyInfoActivity info = open(MyInfoActivity.class, null);
        click(info, R.id.my_head);
        // pickPicture supplies the image the avatar row asks for, after which UpHeadActivity is
        // expected to start.
        pickPicture(info);
        UpHeadActivity upload = started(UpHeadActivity.class);
        click(upload, R.id.tv_confirm);
        assertTrue(toasted(UI.getString(R.string.saved)));
        // The URL is read from the server account; it must lie under a folder named by the user's
        // id, and the local cache must hold the same value.
        String url = account(me).headImg;
        assertTrue(url, url.startsWith("http://picture.app.example/files/" + me.id + "/"));
        assertEquals(url, Cache.userData.getHeadImg());
        assertEquals(Members.NOT_REWARDED, Members.of(state()).taskStatus(me.id, 201));
        // the card others see carries it
        assertTrue(answer(me, "GET", "accounts/" + me.id + "/details", null).contains(url));

        // back on the profile the avatar is shown; a tap opens it large
        info = open(MyInfoActivity.class, null);
        // The tap on iv_tips inside the avatar row opens UpHeadActivity in PREVIEW mode, with the
        // URL as its url extra.
        info.findViewById(R.id.my_head).findViewById(R.id.iv_tips).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(UpHeadActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(url, view.getStringExtra("url"));
        assertEquals(UpHeadActivity.PREVIEW, view.getIntExtra("action", 0));
        UpHeadActivity large = open(UpHeadActivity.class, view);
        // In the preview, lin_right reveals bottom_box, which holds the save action.
        click(large, R.id.lin_right);
        assertEquals(View.VISIBLE, large.findViewById(R.id.bottom_box).getVisibility());
        click(large, R.id.save_to_mobile);
        assertTrue(toasted(UI.getString(R.string.the_picture_was_saved_success)));
    }

    @Test
    public void nicknameSexAndRegionAreSaved() throws Exception {
        final State.User me = user("小红", "13811110002");
        signIn(me, false);
        MyInfoActivity info = open(MyInfoActivity.class, null);
        assertEquals("小红", text(info.findViewById(R.id.my_nick), R.id.tv_tips));

        click(info, R.id.my_nick);
        SettingRemarksActivity edit = started(SettingRemarksActivity.class);
        // An empty nickname is refused with a dialog, not a toast, and the stored name stays
        // unchanged.
        type(edit, R.id.edittext_name, "");
        click(edit, R.id.lin_right);
        assertEquals(UI.getString(R.string.do_not_inputed_content),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tips));
        assertEquals("小红", me.displayName());
        // The server rejects a blank nickname on its own with 10000.
        assertEquals(10000, call(me, "PUT", "accounts", "{\"nickname\":\" \"}"));
        type(edit, R.id.edittext_name, "红红");
        click(edit, R.id.lin_right);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return "红红".equals(me.displayName());
            }
        }, 10000));
        // The cache is updated apart from the server, so it is polled separately.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return "红红".equals(Cache.userData.getNickname());
            }
        }, 5000));
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());

        click(info, R.id.my_sex);
        // Picking option 2 stores sex 2, which the row then shows as the girl string.
        OptionsPickerView.getShowing().select(2, 0, 0);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return account(me).sex == 2;
            }
        }, 10000));
        assertEquals(UI.getString(R.string.girl), text(info.findViewById(R.id.my_sex), R.id.tv_tips));
        // the region row opens once the region list is read
        final MyInfoActivity screen = info;
        // The click sits inside the condition and is retried, because the region row only shows
        // its picker once the region list has been read.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                click(screen, R.id.my_region);
                return OptionsPickerView.getShowing() != null;
            }
        }, 10000));
        // The three picked levels are stored as one string joined by hyphens, both in the account
        // and in the cache.
        OptionsPickerView.getShowing().select(1, 0, 1);
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return "浙江省-杭州市-西湖区".equals(account(me).area);
            }
        }, 10000));
        assertEquals("浙江省-杭州市-西湖区", Cache.userData.getArea());
    }

    @Test
    public void ownCardIsShownSavedAndScans() throws Exception {
        State.User me = user("小刚", "13811110003");
        signIn(me, false);
        MyInfoActivity info = open(MyInfoActivity.class, null);
        click(info, R.id.my_q_code);
        QRCodeActivity card = started(QRCodeActivity.class);
        assertEquals("小刚", text(card.getWindow().getDecorView(), R.id.tv_nick));
        // The card shows the nickname, and the user id after a fixed prefix.
        assertEquals("SP号：" + me.id, text(card.getWindow().getDecorView(), R.id.tv_parallel_id));
        final ImageView code = card.findViewById(R.id.qr_code);
        // The QR image is drawn asynchronously, hence the wait for a drawable.
        assertTrue(until(new Condition() {
            @Override
            public boolean holds() {
                return code.getDrawable() != null;
            }
        }, 5000));
        // do_not_available stays hidden for a new user; SettingTest shows it appearing once QR
        // adding is switched off.
        assertEquals(View.GONE, card.findViewById(R.id.do_not_available).getVisibility());
        click(card, R.id.cb_save);
        assertTrue(toasted(UI.getString(R.string.the_picture_was_saved_success)));
        click(card, R.id.cb_scan);
        // Scan starts the capture screen for a result.
        assertNotNull(startedForResult(card, CaptureActivity.class));
    }
}
