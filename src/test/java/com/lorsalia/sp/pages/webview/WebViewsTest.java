package com.lorsalia.sp.pages.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;

import com.lorsalia.server.State;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.webview.v.ScanUrlActivity;
import com.lorsalia.sp.pages.webview.v.ThirdAppActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.pages.welcome.v.WelcomeActivity;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;
import com.lorsalia.sp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each web view loads its address (the app's own pages with the login cookie) and the page's
 * calls reach NativeUtil's handlers and are answered; both pay calls from a page end unpaid. A
 * third-party app's page gets the location only when the user allows it.
 */
public class WebViewsTest extends WebAreaTest {

    private static ExBridgeWebView web(android.app.Activity page, int id) {
        return page.findViewById(id);
    }

    @Test
    public void j64_webViewPageLoadsWithLoginAndOpensACardFromItsSiteId() {
        State.User seller = newUser();
        login();
        WebViewActivity page = open(WebViewActivity.class, bundle("url", "www.app.example/hz/ershou/"));
        ExBridgeWebView web = web(page, R.id.web);
        assertEquals("http://www.app.example/hz/ershou/", shadowOf(web).getLastLoadedUrl());
        // the page the view loads answers (this web view draws nothing itself)
        assertTrue(NetConnection.getReq("http://www.app.example/hz/ershou/").contains("www.app.example/hz/ershou/"));
        assertTrue(CookieManager.getInstance().getCookie("http://www.app.example/").startsWith("token=bearer"));

        String call = "{\"parallelid\":\"" + links.cmsId(seller) + "\"}";
        web.callFromPage("appSkipUserCard", call);
        Intent card = started(FriendCardActivity.class);
        assertEquals(seller.id, card.getStringExtra("spId"));
        // answered once, when the lookup is back
        assertEquals(1, web.getAnswersToPage().size());
        web.callFromPage("appSkipUserCard", "{\"parallelid\":\"999999\"}");
        awaitToast(SpError.NET_ERROR.Msg());

        assertEquals("{}", web.callFromPage("goBack", "{}"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void j64_thirdAppScanAndFabuPagesAnswerTheirPages() {
        login();
        ThirdAppActivity app = open(ThirdAppActivity.class, bundle("url", "http://www.app.example/apps/kuaidi/index.html", "title", "快递查询"));
        ExBridgeWebView web = web(app, R.id.web);
        assertEquals("http://www.app.example/apps/kuaidi/index.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("{}", web.callFromPage("appMineInfo", "{}"));
        started(MyInfoActivity.class);
        // the third-party app's page gets the location only once the user allows it
        final boolean[] allowed = new boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.app.example/", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                allowed[0] = allow;
            }
        });
        assertFalse(allowed[0]);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(allowed[0]);

        // a scanned page of another site gets no login cookie
        CookieManager.getInstance().removeAllCookies(null);
        ScanUrlActivity scanned = open(ScanUrlActivity.class, bundle("url", "http://shop.example/a.html"));
        web = web(scanned, R.id.web);
        assertEquals("http://shop.example/a.html", shadowOf(web).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie("http://www.app.example/"));
        web.callFromPage("appMineInfo", "{}");
        started(MyInfoActivity.class);

        Cache.isLogged = false;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        settle();
        web = web(main, R.id.web_fragment);
        // the fabu page (2) is kept back: it never loads (nor sends to login) by the fragment's own rule
        assertNull(shadowOf(web).getLastLoadedUrl());
        web.callFromPage("appMineInfo", "{}");
        started(RegisterActivity.class);
    }

    @Test
    public void j62_payCallsFromThePageEndUnpaid() {
        login();
        WebViewActivity page = open(WebViewActivity.class, bundle("url", "http://www.app.example/robot/pay.html"));
        ExBridgeWebView web = web(page, R.id.web);
        web.callFromPage("aliPay", "{\"orderInfo\":\"app_id=2021&biz_content=order-1\"}");
        awaitToast("支付失败");

        web.callFromPage("wechatPay", "{\"orderInfo\":\"{\\\"appId\\\":\\\"wx1\\\",\\\"prepayId\\\":\\\"pre1\\\",\\\"package\\\":\\\"Sign=WXPay\\\"}\"}");
        assertNotNull(WXEntryActivity.api);
        assertTrue(web.getAnswersToPage().isEmpty());
        // no WeChat here to pay: what WeChat would answer the entry screen is the user's cancel
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        resp.errStr = "用户取消";
        entry.onResp(resp);
        assertEquals("微信支付取消：-2，用户取消", ShadowToast.getTextOfLatestToast());
    }
}
