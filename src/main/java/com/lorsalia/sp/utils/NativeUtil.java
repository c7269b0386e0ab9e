/*
 * Bridges JavaScript calls from an ExBridgeWebView page to native screens, payments and
 * presenters. The constructor registers one named handler per page action; each handler parses the
 * JSON string the page sends, then calls a private method or acts inline. Most actions find their
 * launching activity through Cache (a tracked WebViewActivity, MainActivity or the last activity)
 * and do nothing when that lookup returns null. Several actions first ask the server to resolve an
 * id, showing the shared LoadingView until the reply arrives. Alipay results come back on a worker
 * thread and are passed to mHandler, which shows the outcome as a toast.
 */
package com.lorsalia.sp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.assistant.p.AssistantPresenter;
import com.lorsalia.sp.pages.assistant.v.AssistantActivity;
import com.lorsalia.sp.pages.chat.p.ChatPresenter;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.member.integralDetail.v.IntegralDetailActivity;
import com.lorsalia.sp.pages.my.myGoodsAddress.goodsList.v.MyGoodsListActivity;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.my.setting.p.SettingPresenter;
import com.lorsalia.sp.pages.my.setting.v.SettingActivity;
import com.lorsalia.sp.pages.my.setting.v.SettingViewInterface;
import com.lorsalia.sp.pages.personalAssistant.chat.p.PersonalAssistPresenter;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.report.v.ReportActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyBuyActivity;
import com.lorsalia.sp.pages.robot.myRobot.v.MyPublishActivity;
import com.lorsalia.sp.pages.robot.robotCard.v.RobotCardActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.views.dialogg.LoadingView;
import com.lorsalia.sp.views.exBridgeWebView.ExBridgeWebView;
import com.lorsalia.sp.wxapi.PayResult;
import com.lorsalia.sp.wxapi.WXEntryActivity;
import com.lorsalia.sp.wxapi.WechatPayEntity;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance belongs to one web view. The handlers close over this instance, so webView and
 * mContext must stay valid for as long as the page can call into it.
 */
public class NativeUtil {

    /**
     * The bridge that handlers are registered on; skipUrl and appExit also load pages into it and
     * read its current URL.
     */
    private ExBridgeWebView    webView;
    /**
     * Left null when the constructor is given a null web view. aliPay casts it to Activity and
     * wxPay passes it to the WeChat API, so payment handlers need a real Activity here.
     */
    private Context            mContext;
    /**
     * Tags the Message posted from the Alipay worker thread so handleMessage can tell it apart
     * from anything else on this Handler.
     */
    private static final int SDK_PAY_FLAG = 1000;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds NativeUtil, so pay
     * results are handled on that thread. This lets toasts be raised even though payV2 runs on a
     * background thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Only the status code decides the toast: "9000" shows the localized success
                    // text, "8000" a pending-confirmation message, and any other value, including
                    // null, the failure message.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        UI.showToastSafety(UI.getString(R.string.pay_success));
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        UI.showToastSafety("支付结果确认中");
                    } else {
                        UI.showToastSafety("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Registers every bridge action once, at construction. Handlers run later, whenever the page
     * calls them by name.
     */
    public NativeUtil(ExBridgeWebView webView, Context mContext){

        this.webView = webView;
        // With a null web view nothing is registered and mContext stays null, so the object is
        // inert.
        if(this.webView == null)return;
        this.mContext = mContext;

        //JS调用APP
        webView.registerHandler("appHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appHome();
                // For these simple actions the page's callback fires right after the native action
                // starts, echoing the original data back unchanged.
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appMy", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appMy();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appMessage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appMessage();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appSelectCity", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appSelectCity();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appMineInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appMineInfo();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("goBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                goBack();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appSetting", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appSetting();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("postTieba", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                postTieba();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appCheckSelf", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appCheckSelf();
                function.onCallBack(data);
            }
        });

        // appExit calls back itself, only after logout finishes or fails, so the page is not
        // answered until then.
        webView.registerHandler("appExit", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                appExit(data, function);
            }
        });

        // The callback is left to appSkipUserCard, which answers after its network lookup or at
        // once when no WebViewActivity is tracked.
        webView.registerHandler("appSkipUserCard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appSkipUserCard(data, function);
            }
        });
        webView.registerHandler("appSkipUserCardFromParallel", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appSkipUserCardFromParallel(data, function);
                function.onCallBack(data);
            }
        });

        // Opens the robot card screen from the tracked WebViewActivity. This handler never calls
        // back to the page, and it stops silently on missing activity, missing key or bad number.
        webView.registerHandler("appSkipRobotCard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                UI.logE("机器人名片" + data);
                Activity mAct = Cache.getAct(WebViewActivity.class);
                if(mAct == null)return;
                try{
                    JSONObject obj = new JSONObject(data);
                    String robotId = obj.getString("robot_id");
                    if(StringUtil.isEmpty(robotId))return;
                    Bundle bundle = new Bundle();
                    // robot_id arrives as a string and is parsed to int. For example "42" becomes
                    // 42, while "4a" throws NumberFormatException, which is caught so no screen
                    // opens.
                    bundle.putInt("robotId", Integer.parseInt(robotId));
                    Intent intent = new Intent(mAct, RobotCardActivity.class);
                    intent.putExtras(bundle);
                    mAct.startActivity(intent);
                }catch (JSONException | NumberFormatException e){
                    e.printStackTrace();
                }
            }
        });

        // Opens a single shop chat straight from the page's parallelid with no server lookup,
        // unlike appOnlineConsultation, which first resolves the id.
        webView.registerHandler("appContactTheBuyer", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Activity mAct = Cache.getAct(WebViewActivity.class);
                if(mAct == null)return;
                try{
                    JSONObject obj = new JSONObject(data);
                    String parallelid = obj.getString("parallelid");
                    if(StringUtil.isEmpty(parallelid))return;
                    Bundle bundle = new Bundle();
                    // Same extras as appOnlineConsultation builds after its lookup: single chat
                    // type, the id under "parallelId", and the shop-chat flag set.
                    bundle.putInt("chatType", DTConstant.ChatType.SINGLE);
                    bundle.putString("parallelId", parallelid);
                    bundle.putBoolean("isShopChat", true);
                    Intent _intent = new Intent(mAct, ChatActivity.class);
                    _intent.putExtras(bundle);
                    mAct.startActivity(_intent);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
        webView.registerHandler("appOnlineConsultation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appOnlineConsultation(data, function);
            }
        });

        webView.registerHandler("appTell", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appTell();
                function.onCallBack(data);
            }
        });

        webView.registerHandler("skipAppMap", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                skipAppMap(data);
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appIntegral", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appIntegral(data);
                function.onCallBack(data);
            }
        });

        // orderInfo is itself a JSON string nested inside data; it is parsed a second time into
        // WechatPayEntity. No callback is sent; the outcome is handled by the WeChat SDK flow.
        webView.registerHandler("wechatPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    JSONObject object = new JSONObject(data);
                    String orderInfo = object.getString("orderInfo");
                    WechatPayEntity entity = JsonParse.stringToObject(orderInfo, WechatPayEntity.class);
                    wxPay(entity);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        // orderInfo is passed to Alipay as an opaque string. The result arrives later through
        // mHandler, not through this callback.
        webView.registerHandler("aliPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try{
                    JSONObject object = new JSONObject(data);
                    String orderInfo = object.getString("orderInfo");
                    aliPay(orderInfo);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("appShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appShare(data);
                function.onCallBack(data);
            }
        });

        webView.registerHandler("appAssistant", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appAssistant(data);
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appWroteForm", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appWroteForm(data);
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appUpdatedDiyForm", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appUpdatedDiyForm();
                function.onCallBack(data);
            }
        });
        webView.registerHandler("cancelFormFilling", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                cancelFormFilling();
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appFormCount", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appFormCount(data);
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appSkipCMSPay", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A missing order_number key yields null, which appSkipCMSPay rejects with a toast
                // before any request.
                Map<String, String> map = JsonParse.stringToMap(data);
                String orderNumber = map.get("order_number");
                appSkipCMSPay(orderNumber);
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appRobotOrder", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // A missing or non-numeric robot_order_id still closes web pages and shows the
                // success toast in appRobotOrder; only the order-detail page is skipped.
                Map<String, String> map = JsonParse.stringToMap(data);
                String robot_order_id = map.get("robot_order_id");
                appRobotOrder(robot_order_id);
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appSkipPayPublish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                appSkipPayPublish();
                function.onCallBack(data);
            }
        });
        webView.registerHandler("appSkipReport", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject obj = new JSONObject(data);
                    // Cache.currentFrom is set before the report screen opens, so ReportActivity
                    // can read it. If parsing fails, the previous value stays and the report still
                    // opens.
                    Cache.currentFrom = obj.getString("parallelid");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                Activity mAct = Cache.getAct(WebViewActivity.class);
                if(mAct == null)return;
                Bundle bundle = new Bundle();
                Intent intent = new Intent(mAct, ReportActivity.class);
                intent.putExtras(bundle);
                mAct.startActivity(intent);
            }
        });
        webView.registerHandler("appSkipMyPublish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Activity mAct = Cache.getAct(WebViewActivity.class);
                if(mAct == null)return;
                // finish only schedules the web page to close, so mAct can still start
                // MyPublishActivity on the next line.
                mAct.finish();
                Bundle bundle = new Bundle();
                bundle.putInt("action", IntentAction.ACTION_MY_PUBLISH_ROBOT);
                Intent intent = new Intent(mAct, MyPublishActivity.class);
                intent.putExtras(bundle);
                mAct.startActivity(intent);
            }
        });
    }

    /**
     * Starts the bought-robots list from the top activity, then closes that activity. The action
     * extra tells MyBuyActivity which mode to open in.
     */
    private void appSkipPayPublish(){
        Activity mAct = Cache.getLastAct();
        if(mAct == null)return;
        Bundle bundle = new Bundle();
        bundle.putInt("action", IntentAction.ACTION_BUY_ROBOT);
        Intent intent = new Intent(mAct, MyBuyActivity.class);
        intent.putExtras(bundle);
        mAct.startActivity(intent);
        mAct.finish();
    }

    /**
     * Closes every tracked WebViewActivity first, so the order detail opens from whatever activity
     * is then on top. The success toast appears even when no page could be opened.
     */
    private void appRobotOrder(String robot_order_id){
        UI.logE("appRobotOrder=" + robot_order_id);
        Cache.finishActivities(WebViewActivity.class);
        Activity mAct = Cache.getLastAct();
        if(mAct != null && StringUtil.isNumber(robot_order_id)){
            Bundle bundle = new Bundle();
            // The detail page URL gets a fromRouter marker appended so the page can tell it was
            // opened after CMS payment.
            bundle.putString("url", h5Url.getOrderDetailUrl(robot_order_id) + "&fromRouter=CMSPay");
            Intent intent = new Intent(mAct, WebViewActivity.class);
            intent.putExtras(bundle);
            mAct.startActivity(intent);
        }
        UI.showToastSafety(UI.getString(R.string.pay_success));
    }

    /**
     * Static, so it needs no bridge instance. It resolves a payment page URL for the order and
     * opens it in a new WebViewActivity.
     */
    public static void appSkipCMSPay(String order_number) {
        UI.logE("appSkipCMSPay=" + order_number);
        if(StringUtil.isEmpty(order_number)){
            UI.showToastSafety(UI.getString(R.string.order_number_is_null));
            return;
        }
        String url = h5Url.getRobotPayUrl(order_number);
        UI.logE("购买机器人url=" + url);
        // The shared loading dialog is hidden on both the failure path and the response path; an
        // early return after hiding leaves it closed.
        LoadingView.getInstance(UI.getContext()).isCanceledOnTouchOutside(true).show();
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                UI.showToastSafety(UI.getString(R.string.system_error));
                LoadingView.getInstance(UI.getContext()).isCanceledOnTouchOutside(true).hide();
            }

            @Override
            public void onResponse(int type, String json) {
                LoadingView.getInstance(UI.getContext()).isCanceledOnTouchOutside(true).hide();
                UI.logE("json=" + json);
                try {
                    JSONObject obj = new JSONObject(json);
                    int state = obj.getInt("state");
                    // Only state 100 opens the returned info URL. Any other state throws on
                    // purpose, so it lands in the same catch and shows the same system-error toast
                    // as a parse failure.
                    if(state == 100){
                        String info = obj.getString("info");
                        Activity mAct = Cache.getLastAct();
                        if(mAct == null){
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("url", info);
                        Intent intent = new Intent(mAct, WebViewActivity.class);
                        intent.putExtras(bundle);
                        mAct.startActivity(intent);
                    }else{
                        throw new Exception("");
                    }
                }catch (Exception e){
                    UI.showToastSafety(UI.getString(R.string.system_error));
                }
            }
        });
    }

    /**
     * Puts the page's form count into the web activity's title. For example {"count":"3"} gives
     * "我的表单(3)", and a missing count gives "我的表单(null)". Any exception is ignored.
     */
    private void appFormCount(String data){
        UI.logE("appFormCount=" + data);
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        try {
            if(mAct instanceof WebViewActivity) {
                Map<String, String> map = JsonParse.stringToMap(data);
                String appointment_order_count = map.get("count");
                ((WebViewActivity) mAct).updateTitleText("我的表单("+appointment_order_count+")",
                        UI.getColor(R.color.text_color));
            }
        }catch (Exception e){
        }
    }

    /**
     * Closes the form page, then tells an open personal-assistant chat that filling was cancelled
     * by adding a canned answer. It does nothing more when that activity or its presenter is
     * missing.
     */
    private void cancelFormFilling(){
        UI.logE("cancelFormFilling");
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        mAct.finish();
        Activity mAct2 = Cache.getAct(PersonalAssistActivity.class);
        if(mAct2 instanceof PersonalAssistActivity){
            PersonalAssistPresenter presenter = ((PersonalAssistActivity) mAct2).mAssistPresenter;
            if(presenter == null)return;
            presenter.addAnswer(UI.getString(R.string.cancel_wrote_the_form));
        }
    }

    /**
     * Unlike cancelFormFilling, the target is found with Cache.getLastAct after the finish call.
     * The answer is added only if that activity is a PersonalAssistActivity; the "saved" toast
     * shows either way.
     */
    private void appUpdatedDiyForm(){
        UI.logE("appUpdatedDiyForm");
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        mAct.finish();
        Activity mAct2 = Cache.getLastAct();
        UI.showToastSafety(UI.getString(R.string.saved));
        if(mAct2 instanceof PersonalAssistActivity){
            PersonalAssistPresenter presenter = ((PersonalAssistActivity) mAct2).mAssistPresenter;
            if(presenter == null)return;
            presenter.addAnswer(UI.getString(R.string.the_form_wrote));
        }
    }

    private void appWroteForm(String data){
        UI.logE("appWroteForm=" + data);
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        try {
            JSONObject obj = new JSONObject(data);
            // formid must be a JSON number; it is converted to a string, so 7 becomes "7". The
            // record is stored in the database before any screen is told, so it persists even if
            // no presenter is present.
            String formId = obj.getInt("formid") + "";
            SpDaoUtils.getInstance().insertFormWrote(formId);
            // An open assistant chat takes priority and gets both an answer and a status update.
            // ChatActivity is tried only when no PersonalAssistActivity is tracked.
            Activity assistAct = Cache.getAct(PersonalAssistActivity.class);
            if(assistAct instanceof PersonalAssistActivity){
                PersonalAssistPresenter presenter = ((PersonalAssistActivity) assistAct).mAssistPresenter;
                if(presenter == null)return;
                presenter.addAnswer(UI.getString(R.string.the_form_wrote));
                presenter.updateFormStatus(formId);
            } else{
                Activity chatAct = Cache.getAct(ChatActivity.class);
                if(chatAct instanceof ChatActivity){
                    ChatPresenter presenter = ((ChatActivity) chatAct).presenter;
                    if(presenter == null)return;
                    presenter.updateFormStatus(formId);
                }
            }
        }catch (Exception e){
            UI.logE("appWroteForm.error = " + e.toString());
        }
    }

    /**
     * An empty or missing type returns before the page is closed. Any other type closes the page,
     * but only "release" and "identity" add an answer to the assistant.
     */
    private void appAssistant(String data){
        UI.logE("appAssistant=" + data);
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        Map<String, String> map = JsonParse.stringToMap(data);
        String type = map.get("type");
        if(StringUtil.isEmpty(type))return;
        mAct.finish();
        Activity mAct2 = Cache.getAct(AssistantActivity.class);
        if(mAct2 instanceof AssistantActivity){
            AssistantPresenter presenter = ((AssistantActivity) mAct2).assistantPresenter;
            if(presenter == null)return;
            switch (type){
                case "release":
                    presenter.addAnswer(UI.getString(R.string.Release_succeed_the_info));
                    break;
                case "identity":
                    presenter.addAnswer(UI.getString(R.string.shiming_renzheng_submited));
                    break;
            }
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * handed to mHandler under SDK_PAY_FLAG, never touched on the worker thread.
     */
    private void aliPay(final String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) mContext);
                Map<String,String> result = alipay.payV2(orderInfo,true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the server-signed fields into a PayReq unchanged. timeStamp is the only conversion,
     * turning the entity's value into a string with String.valueOf.
     */
    private void wxPay(WechatPayEntity info){
        //生成微信支付对象
        PayReq payReq = new PayReq();
        payReq.appId = info.getAppId();
        payReq.partnerId = info.getPartnerId();
        payReq.prepayId = info.getPrepayId();
        payReq.nonceStr = info.getNonceStr();
        payReq.timeStamp = String.valueOf(info.getTimeStamp());
        payReq.packageValue = info.getPackageX();
        payReq.sign = info.getSign();
        // The API object is stored in WXEntryActivity's static api field, shared with that class.
        // It is created and registered again on every payment before the request is sent.
        WXEntryActivity.api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        WXEntryActivity.api.registerApp("YOUR_WECHAT_APP_ID");
        WXEntryActivity.api.sendReq(payReq);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appShare(String data){
        UI.logE("appShare=" + data);
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        if(mAct instanceof WebViewActivity){
            Map<String, String> map = JsonParse.stringToMap(data);
            WebViewActivity a = (WebViewActivity) mAct;
            Bundle bundle = new Bundle();
            bundle.putString("title", map.get("title"));
            bundle.putString("url", map.get("url"));
            bundle.putString("imageUrl", map.get("imageUrl"));
            bundle.putString("summary", map.get("summary"));
            a.showShareDialog(bundle);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appTell(){
        UI.logE("appTell");
        Activity mAct = Cache.getLastAct();
        if(mAct == null)return;
        // Cache.service_tel serves as a format pattern filled with Cache.temp_service_tel_content,
        // and the result is opened as a VIEW intent. Both values must already be set in Cache.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Cache.service_tel, Cache.temp_service_tel_content)));
        mAct.startActivity(intent);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appIntegral(String data){
        UI.logE("appIntegral=" + data);
        Activity mAct = Cache.getLastAct();
        // Falls back to MainActivity when no last activity is tracked, so a launching context is
        // found in more cases.
        if(mAct == null)mAct = Cache.getAct(MainActivity.class);
        if(mAct == null)return;
        try {
            JSONObject obj = new JSONObject(data);
            // integral and id must both be JSON ints. A missing key or a wrong type throws, the
            // exception is swallowed, and no screen opens.
            int credits = obj.getInt("integral");
            int id = obj.getInt("id");
            Bundle bundle = new Bundle();
            bundle.putInt("integral", credits);
            bundle.putInt("creditsId", id);
            Intent intent = new Intent(mAct, IntegralDetailActivity.class);
            intent.putExtras(bundle);
            mAct.startActivity(intent);
        }catch (Exception e){

        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void skipAppMap(String data){
        UI.logE("skipAppMap=" + data);
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        if(mAct instanceof WebViewActivity){
            Map<String, String> map = JsonParse.stringToMap(data);
            String lng = map.get("lng");
            String lat = map.get("lat");
            String title = map.get("addrTitle");
            WebViewActivity a = (WebViewActivity) mAct;
            a.showNavi(lng, lat, title);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appCheckSelf(){
        UI.logE("appCheckSelf");
        Activity mAct = Cache.getAct(MainActivity.class);
        if(mAct instanceof  MainActivity){
            ((MainActivity) mAct).myFragmentAndWebView.updateType(1);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appSkipUserCard(String data, final CallBackFunction function){
        UI.logE("appSkipUserCard=" + data);
        final Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null){
            function.onCallBack(data);
            return;
        }
        Map<String, String> map = JsonParse.stringToMap(data);
        String parallelId = map.get("parallelid");
        // String.valueOf turns a missing id into the text "null", which is still URL-encoded and
        // sent, so the server decides the outcome.
        String url = Url.FETCH_PARALLEL_ID_BY_CMS_ID + Uri.encode(String.valueOf(parallelId)) + "/parallel_id";
        LoadingView.getInstance(UI.getContext()).isCanceledOnTouchOutside(true).show();
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                function.onCallBack(data);
                UI.showToastSafety(e.toString());
                LoadingView.getInstance(UI.getContext()).hide();
            }

            @Override
            public void onResponse(int type, String json) {
                // This call runs before the local variable named data is declared below, so the
                // page receives its original request string, not the resolved id.
                function.onCallBack(data);
                LoadingView.getInstance(UI.getContext()).hide();
                UI.logE("数据=" + json);
                try{
                    // Only type 200 counts as success. An empty resolved id shows a not-exist
                    // toast, and any parse error is swallowed after the loading view is already
                    // hidden.
                    if(type == 200){
                        JSONObject obj = new JSONObject(json);
                        String data = obj.getJSONObject("data").getString("parallelId");
                        if(StringUtil.isEmpty(data)){
                            UI.showToastSafety(SpError.DATA_NOT_EXIST.Msg());
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 44);
                        bundle.putString("spId", data);
                        bundle.putInt("source", Status.ADDED_SOURCE.SEE_FRIEND_CARD);
                        Intent intent = new Intent(mAct, FriendCardActivity.class);
                        intent.putExtras(bundle);
                        mAct.startActivity(intent);
                    }else{
                        UI.showToastSafety(SpError.NET_ERROR.Msg());
                    }
                }catch (Exception e){}
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appSkipUserCardFromParallel(String data, final CallBackFunction function){
        UI.logE("appSkipUserCardFromParallel=" + data);
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        Map<String, String> map = JsonParse.stringToMap(data);
        String parallelId = map.get("parallelid");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 44);
        bundle.putString("spId", parallelId);
        bundle.putInt("source", Status.ADDED_SOURCE.SEE_FRIEND_CARD);
        Intent intent = new Intent(mAct, FriendCardActivity.class);
        intent.putExtras(bundle);
        mAct.startActivity(intent);
        function.onCallBack(data);
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appOnlineConsultation(String data, final CallBackFunction function){
        UI.logE("appOnlineConsultation=" + data);
        final Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null){
            function.onCallBack(data);
            return;
        }
        Map<String, String> map = JsonParse.stringToMap(data);
        String parallelId = map.get("parallelid");
        String url = Url.FETCH_PARALLEL_ID_BY_CMS_ID + Uri.encode(String.valueOf(parallelId)) + "/parallel_id";
        LoadingView.getInstance(UI.getContext()).isCanceledOnTouchOutside(true).show();
        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                function.onCallBack(data);
                UI.showToastSafety(e.toString());
                LoadingView.getInstance(UI.getContext()).hide();
            }

            @Override
            public void onResponse(int type, String json) {
                function.onCallBack(data);
                LoadingView.getInstance(UI.getContext()).hide();
                UI.logE("数据=" + json);
                try{
                    if(type == 200){
                        JSONObject obj = new JSONObject(json);
                        String data = obj.getJSONObject("data").getString("parallelId");
                        if(StringUtil.isEmpty(data)){
                            UI.showToastSafety(SpError.DATA_NOT_EXIST.Msg());
                            return;
                        }

                        Bundle bundle = new Bundle();
                        bundle.putInt("chatType", DTConstant.ChatType.SINGLE);
                        bundle.putString("parallelId", data);
                        bundle.putBoolean("isShopChat", true);
                        Intent _intent = new Intent(mAct, ChatActivity.class);
                        _intent.putExtras(bundle);
                        mAct.startActivity(_intent);
                    }else{
                        UI.showToastSafety(SpError.NET_ERROR.Msg());
                    }
                }catch (Exception e){}
            }
        });
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void appExit(String data, final CallBackFunction function){
        UI.logE("appExit");
        if(!Cache.isLogged){
            function.onCallBack(data);
            return;
        }
        LoadingView.getInstance(UI.getContext()).show();
        SettingPresenter presenter = new SettingPresenter(new SettingViewInterface() {
            @Override
            public void quited() {
                LoadingView.getInstance(UI.getContext()).hide();
                // Reading webView here needs the constructor to have run with a non-null web view;
                // the URL is read when logout completes, not when it starts.
                skipUrl(webView.getCurrentUrl());
                function.onCallBack(data);
            }

            @Override
            public void failed(SpException e) {
                LoadingView.getInstance(UI.getContext()).hide();
                skipUrl(webView.getCurrentUrl());
                function.onCallBack(data);
            }
        });
        presenter.quitLogin();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    private void postTieba(){
        UI.logE("postTieba");
        // Opens the fixed TIEBA_FABU page through skipUrl, either in this web view or in a new web
        // activity.
        skipUrl(h5Url.TIEBA_FABU);
    }

    /**
     * When a WebViewActivity is tracked, the URL loads into this bridge's own webView with cookies
     * refreshed. Otherwise a new WebViewActivity is started from the last activity. With neither,
     * nothing happens.
     */
    private void skipUrl(String url){
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null){
            mAct = Cache.getLastAct();
            if(mAct == null)return;
            Intent intent = new Intent(mAct, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            mAct.startActivity(intent);
        }else{
            // The load callback is empty; nothing waits for the page to finish loading.
            webView.loadUrlUpdateCookie(url, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appHome(){
        UI.logE("appHome");
        Activity mAct = Cache.getAct(MainActivity.class);
        if(mAct == null)return;
        if(mAct instanceof MainActivity){
            MainActivity a = (MainActivity) mAct;
            Cache.finishOneLastAct();
            a.setCurrentItem(0);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void goBack(){
        UI.logE("goBack");
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        if(mAct instanceof WebViewActivity){
            mAct.finish();
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appMy(){
        UI.logE("appMy");
        Activity mAct = Cache.getAct(MainActivity.class);
        if(mAct == null)return;
        Cache.finishOneLastAct();
        if(!Cache.isLogged){
            mAct.startActivity(new Intent(mAct, RegisterActivity.class));
            return;
        }
        if(mAct instanceof MainActivity){
            MainActivity a = (MainActivity) mAct;
            a.setCurrentItem(4);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appMessage(){
        UI.logE("appMessage");
        Activity mAct = Cache.getAct(MainActivity.class);
        if(mAct == null)return;
        Cache.finishOneLastAct();
        if(!Cache.isLogged){
            mAct.startActivity(new Intent(mAct, RegisterActivity.class));
            return;
        }
        if(mAct instanceof MainActivity){
            MainActivity a = (MainActivity) mAct;
            a.setCurrentItem(1);
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appSetting(){
        UI.logE("appSetting");
        Activity mAct = Cache.getLastAct();
        if(mAct == null)return;
        Cache.finishOneLastAct();
        if(!Cache.isLogged){
            mAct.startActivity(new Intent(mAct, RegisterActivity.class));
            return;
        }
        mAct.startActivity(new Intent(mAct, SettingActivity.class));
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appSelectCity(){
        UI.logE("appSelectCity");
        Activity mAct = Cache.getAct(WebViewActivity.class);
        if(mAct == null)return;
        if(mAct instanceof WebViewActivity){
            BaseActivity a = (BaseActivity) mAct;
            if(Cache.isLogged)a.startActivity(new Intent(a, MyGoodsListActivity.class));
            else a.startActivity(new Intent(a, RegisterActivity.class));
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void appMineInfo(){
        UI.logE("appMineInfo");
        Activity mAct = Cache.getLastAct();
        if(mAct == null)return;
        if(Cache.isLogged)mAct.startActivity(new Intent(mAct, MyInfoActivity.class));
        else mAct.startActivity(new Intent(mAct, RegisterActivity.class));
    }
}
