/*
 * Tests how links from outside and scanned codes are routed. follow() builds a VIEW intent for the
 * app's package, checks that it resolves to UseAgreementActivity and runs it. Each later screen is
 * then built by hand from the intent its predecessor started. scan() plants a result in
 * CaptureActivity, lets MainActivity ask for a scan, and feeds the capture screen's result back.
 * linkRules and scanRules call HideIntentUtil.handleQrCode and QrCodeHandleUtil.globalParseQrCode
 * directly on a bare Activity, to pin down which inputs throw, are ignored, show a toast or open a
 * screen.
 */
package com.lorsalia.sp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsalia.server.Accounts;
import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.groupDetail.joinGroup.v.JoinGroupActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.result.scanResult.v.ScanResultActivity;
import com.lorsalia.sp.pages.webview.WebAreaTest;
import com.lorsalia.sp.pages.webview.v.ScanUrlActivity;
import com.lorsalia.sp.pages.welcome.v.UseAgreementActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;
import com.priviren.aimcore.DTConstant;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links from outside (UseAgreementActivity), the four outcomes of a scan, and the rules
 * by which HideIntentUtil and QrCodeHandleUtil read a link or a scanned text.
 */
public class LinksTest extends WebAreaTest {

    private static final long DAY = 24 * 3600 * 1000L;

    /** The app receives a link as a browser or a notification sends it. */
    private static void follow(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package manager chooses the receiving class; copying the intent with that class
        // makes it explicit, as buildActivity needs.
        Intent resolved = new Intent(intent).setClassName(intent.getPackage(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        assertEquals(UseAgreementActivity.class.getName(), resolved.getComponent().getClassName());
        // setup() runs UseAgreementActivity through create, start and resume, so whatever it
        // starts is recorded for started() to pick up.
        Robolectric.buildActivity(UseAgreementActivity.class, resolved).setup();
    }

    private static MainActivity startMain() {
        // A notification link names no user or group, so it brings the app up to the main screen
        // without opening any other screen.
        follow("push_intent://com.lorsalia.sp/notification?message=what");
        // Each screen is built from the intent its predecessor started, so extras pass along the
        // chain exactly as the app sends them.
        Robolectric.buildActivity(WelcomeActivity.class, started(WelcomeActivity.class)).setup();
        return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
    }

    @Test
    public void j2_userLinkOpensTheCardAndGroupLinkTheGroup() {
        follow("push_intent://com.lorsalia.sp/userqr?id=8d2f41");
        Intent welcome = started(WelcomeActivity.class);
        assertEquals("push_intent", welcome.getStringExtra("scheme"));
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        Intent main = started(MainActivity.class);
        assertEquals("//com.lorsalia.sp/userqr?id=8d2f41", main.getStringExtra("action"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // MainActivity reads the id after "id=" and hands "8d2f41" to the card screen as
        // intent_data.
        assertEquals("8d2f41", started(FriendCardActivity.class).getStringExtra("intent_data"));

        // with the main screen open, a group link goes to the top screen: a member enters the chat
        State.User owner = newUser();
        State.User me = login();
        // links.group(owner, me) puts the logged-in user into the group, and the invite is dated
        // now, so the link leads straight into the group chat.
        String group = links.group(owner, me);
        follow("push_intent://com.lorsalia.sp/groupqr?id=" + links.invite(group, owner, System.currentTimeMillis()));
        Intent chat = started(ChatActivity.class);
        assertEquals(group, chat.getStringExtra("parallelId"));
        assertEquals(DTConstant.ChatType.GROUP, chat.getIntExtra("chatType", -1));
    }

    /** The user scans text through the scanner, the main screen reads it. */
    private static void scan(MainActivity main, String text) {
        CaptureActivity.setScanResult(text);
        // skipScan asks for CaptureActivity by startActivityForResult; the request is read back on
        // the next line.
        main.skipScan();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The same start is also recorded as a plain started activity; consuming it keeps later
        // started() calls from returning the capture screen.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only create() is run, which is enough here for the capture screen to set its result from
        // the planted text.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).create().get();
        shadowOf(main).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void j60_scanOpensCardGroupTextOrLink() {
        // Camera permission is granted up front, so skipScan goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = startMain();
        State.User friend = newUser();
        State.User owner = newUser();
        login();
        String group = links.group(owner);

        // The friend's card code is the qrCode value of the friend's account data on the test
        // server.
        String card = Accounts.of(server.getState()).userData(friend).get("qrCode").getAsString();
        // A type=sp1 code opens a user card, and the card is marked with the scan as its source.
        scan(main, "http://u.app.example/card?type=sp1&id=" + card);
        Intent friendCard = started(FriendCardActivity.class);
        assertEquals(friend.id, friendCard.getStringExtra("spId"));
        assertEquals(Status.ADDED_SOURCE.SCAN, friendCard.getIntExtra("source", 0));

        String code = links.invite(group, owner, System.currentTimeMillis());
        // A type=sp2 code carries an invite id, a time and a cid; the join screen receives the
        // group id and the owner's id as cid.
        scan(main, "https://u.app.example/group.html?type=sp2&id=" + code + "&time=2024-05-01 10:00:00&cid=" + owner.id);
        Intent join = started(JoinGroupActivity.class);
        assertEquals(group, join.getStringExtra("id"));
        assertEquals(owner.id, join.getStringExtra("cid"));

        // Text that is not a link opens ScanResultActivity, which shows it in tv_content.
        scan(main, "今天天气不错");
        ScanResultActivity text = Robolectric.buildActivity(ScanResultActivity.class, started(ScanResultActivity.class)).setup().get();
        assertEquals("今天天气不错", ((TextView) text.findViewById(R.id.tv_content)).getText().toString());

        scan(main, "http://www.example.com/news/1.html");
        // A link to another site first shows ScanResultActivity, whose setup then starts
        // ScanUrlActivity with the same URL.
        Robolectric.buildActivity(ScanResultActivity.class, started(ScanResultActivity.class)).setup();
        assertEquals("http://www.example.com/news/1.html", started(ScanUrlActivity.class).getStringExtra("url"));
    }

    @Test
    public void linkRules() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // These have no query, an empty id, an extra parameter, or an id with no value; each must
        // throw, and fail(link) names the link that did not.
        for (String link : new String[]{"//x/userqr", "//x/userqr?id=", "//x/userqr?id=1&a=2", "//x/groupqr?id"}) {
            try {
                HideIntentUtil.handleQrCode(host, link);
                fail(link);
            } catch (Exception dropped) {
                // the caller drops the link
            }
        }
        // A notification link is accepted without an exception but opens nothing.
        HideIntentUtil.handleQrCode(host, "//x/notification?message=what");
        nothingStarted();
        // a link naming both kinds is read as a group link
        login();
        HideIntentUtil.handleQrCode(host, "//x/groupqr/userqr?id=nope");
        // The id "nope" is not a known invite, so the group-link path answers with the
        // not-available toast.
        awaitToast(UI.getString(R.string.qr_code_not_available));
        nothingStarted();
    }

    private Activity host;

    /** The scanner's answer is read; the toast shown before it is cleared. */
    private void parse(int type, String text) {
        // Clearing the toasts first means awaitToast can only match a toast from this parse.
        ShadowToast.reset();
        Bundle b = new Bundle();
        b.putInt("result_type", type);
        b.putString("result_string", text);
        // Type 0 passes a null bundle, to test a scanner that returns no answer; any other type
        // passes the bundle.
        QrCodeHandleUtil.globalParseQrCode(type == 0 ? null : b, host);
    }

    @Test
    public void scanRules() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        State.User owner = login();
        String failed = UI.getString(R.string.parse_failed);
        // A missing answer, a result type of 2, and an sp1 code with no id each end in the
        // parse_failed toast.
        parse(0, "");
        awaitToast(failed);
        parse(2, "x");
        awaitToast(failed);
        parse(1, "http://u.app.example/?type=sp1");
        awaitToast(failed);

        // an unknown type is ignored; a code without a type is third-party text
        parse(1, "http://u.app.example/?type=sp9&id=1");
        nothingStarted();
        parse(1, "http://shop.example/?id=1");
        assertEquals("http://shop.example/?id=1", started(ScanResultActivity.class).getStringExtra("content"));

        // eight digits are an SP number already; any other id is looked up
        parse(1, "http://u.app.example/?type=sp1&id=12345678");
        assertEquals("12345678", started(FriendCardActivity.class).getStringExtra("spId"));
        parse(1, "http://u.app.example/?type=sp1&id=unknown");
        // "unknown" is not eight digits, so it is looked up; the lookup finds no user and shows
        // DATA_NOT_EXIST.
        awaitToast(SpError.DATA_NOT_EXIST.Msg());

        // a group code out of date or no longer known is not available
        parse(1, "http://u.app.example/g?type=sp2&id=" + links.invite(links.group(owner), owner, System.currentTimeMillis() - 8 * DAY));
        awaitToast(UI.getString(R.string.qr_code_not_available));
        parse(1, "http://u.app.example/g?type=sp2&id=gone");
        awaitToast(UI.getString(R.string.qr_code_not_available));
        nothingStarted();
    }
}
