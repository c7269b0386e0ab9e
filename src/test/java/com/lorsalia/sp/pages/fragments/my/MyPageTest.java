/*
 * Checks that each entry on the My tab starts the expected screen with the expected extra, and
 * that customer service starts a dial intent. A second test checks that the About page's share
 * panel sends the download link to two platforms, read back through ShareAction.getLastShare.
 */
package com.lorsalia.sp.pages.fragments.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.member.home.v.MemberHomeActivity;
import com.lorsalia.sp.pages.my.ProfileTest;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.my.setting.v.SettingActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyRobotActivity;
import com.lorsalia.sp.pages.userSecurity.AboutActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The my tab's entries; the share panel (the download link to WeChat, QQ zone). */
public class MyPageTest extends ProfileTest {

    @Test
    public void myTabOpensItsPages() throws Exception {
        signIn(user("我的", "13866660001"), false);
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.tab_my);
        // Each row holds a view id, the expected activity class and an expected extra. An Integer
        // is checked against the "action" int extra, a String against the "url" extra, and null
        // means no extra is checked.
        Object[][] entries = {
                {R.id.relative_head, MyInfoActivity.class, null},
                {R.id.setting, SettingActivity.class, null},
                {R.id.vip, MemberHomeActivity.class, null},
                {R.id.robot, MyRobotActivity.class, null},
                {R.id.me_icon_qrcode, QRCodeActivity.class, QRCodeActivity.USER_CARD},
                {R.id.my_publish, MyPublishActivity.class, IntentAction.ACTION_MY_PUBLISH_ROBOT},
                {R.id.my_buy_robot, MyBuyActivity.class, IntentAction.ACTION_BUY_ROBOT},
                {R.id.my_sell_out_robot, MyBuyActivity.class, IntentAction.ACTION_SELL_OUT_ROBOT},
                {R.id.order, WebViewActivity.class, h5Url.MY_ORDER},
                {R.id.manage, WebViewActivity.class, h5Url.MANAGE},
                {R.id.money, WebViewActivity.class, h5Url.MY_POCKET},
                {R.id.me_list_icon_like, WebViewActivity.class, h5Url.MY_SHOUCANG},
                {R.id.form, WebViewActivity.class, h5Url.MY_FORM},
                {R.id.contract_merchant, WebViewActivity.class, h5Url.QIANYUE_SHANGJIA},
                {R.id.partner, WebViewActivity.class, h5Url.HEHUOREN},
                {R.id.real_name, WebViewActivity.class, h5Url.SHIMING_RENZHENG},
                // a personal member opens the enterprise version as a page
                {R.id.enterprise_edition, WebViewActivity.class, h5Url.FIRM_TYPE},
        };
        for (Object[] entry : entries) {
            click(main, (Integer) entry[0]);
            // getNextStartedActivity takes the intent off the queue, so each iteration checks only
            // the start caused by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            if (entry[2] instanceof Integer) {
                assertEquals(entry[2], next.getIntExtra("action", 0));
            } else if (entry[2] != null) {
                assertEquals(entry[2], next.getStringExtra("url"));
            }
        }
        click(main, R.id.artificial_customer_service);
        Intent call = shadowOf(main).getNextStartedActivity();
        // Customer service must start ACTION_DIAL with a tel: data string, not a screen.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:010-55500000", call.getDataString());
    }

    @Test
    public void aboutSharesTheDownloadLink() throws Exception {
        State.User me = user("分享", "13866660002");
        signIn(me, false);
        AboutActivity about = open(AboutActivity.class, null);
        click(about, R.id.shared_friend);
        Dialog panel = ShadowDialog.getLatestDialog();
        panel.findViewById(R.id.wechat).performClick();
        // Runs the main looper's pending work, so the share triggered by the click is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected link is APK_DOWNLOAD_URL formatted with the user's account qrCode; the
        // recorded share is the platform name, a space, then the link.
        String link = String.format(h5Url.APK_DOWNLOAD_URL, account(me).qrCode);
        assertEquals("WEIXIN " + link, ShareAction.getLastShare());
        // Opens the panel again and uses the newest dialog for the second platform.
        click(about, R.id.shared_friend);
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_zone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QZONE " + link, ShareAction.getLastShare());
    }
}
