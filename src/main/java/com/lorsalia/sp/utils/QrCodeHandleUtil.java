/*
 * Dispatches the result of a QR scan: it reads the scanned text from a Bundle, collects key=value
 * pairs from the part after "?", and routes by the type value. User codes go through
 * QrCodePresenter.parseUserQrCode to a friend card, and group codes go through parseGroupQrCode to
 * either the group chat or the join page. Text that cannot be parsed as such a link is handed to
 * ScanResultActivity. Each network branch shows the activity's LoadingView before the request and
 * hides it in both the success and failure callbacks.
 */
package com.lorsalia.sp.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.friendCard.v.FriendCardActivity;
import com.lorsalia.sp.pages.groupDetail.joinGroup.v.JoinGroupActivity;
import com.lorsalia.sp.pages.my.qrCode.p.QrCodePresenter;
import com.lorsalia.sp.pages.my.qrCode.v.QrCodeViewInterface;
import com.lorsalia.sp.pages.result.scanResult.v.ScanResultActivity;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.HashMap;

/**
 * 全局可以使用的二维码解析
 */
public class QrCodeHandleUtil {

    public static void globalParseQrCode(Bundle bundle, Activity activity){
        if(bundle == null){
            UI.showToastSafety(UI.getString(R.string.parse_failed));
            return;
        }
        // Only result_type 1 carries a result string; any other value, including a missing key
        // read as 0, shows the parse-failed toast.
        int resultType = bundle.getInt("result_type");
        if (resultType == 1) {
            String resultString = bundle.getString("result_string");
            UI.logE("扫描结果=" + resultString);
            if (StringUtil.isEmpty(resultString)) {
                return;
            }
            try {
                // Example: "a?type=sp1&id=42" splits to "type=sp1&id=42" and then to the map
                // {type=sp1, id=42}. A string without "?" makes split1[1] throw, which lands in
                // the catch below as third-party content.
                String[] split1 = resultString.split("\\?");
                String s1 = split1[1];
                String[] split2 = s1.split("&");
                HashMap<String, String> map = new HashMap<>();
                for (String aSplit2 : split2) {
                    if (aSplit2.contains("=")) {
                        // A pair written as "k=" splits to one element, so split[1] throws and the
                        // whole scan is treated as third-party content; a repeated key keeps its
                        // last value.
                        String[] split = aSplit2.split("=");
                        map.put(split[0], split[1]);
                    }
                }
                String type = map.get("type");
                if (StringUtil.isEmpty(type)) {
                    // The empty exception is thrown only to reach the catch, so links without a
                    // type go to the result page.
                    throw new Exception("");
                }
                switch (type) {
                    case "sp1"://用户或者公众号
                        String id = map.get("id");
                        if (StringUtil.isEmpty(id)) {
                            UI.showToastSafety(UI.getString(R.string.parse_failed));
                            return;
                        }
                        handleUserCard(activity,id);
                        break;
                    case "sp2"://群
                        handleGroupCard(activity, map);
                        break;
                    // An unknown type does nothing: no toast is shown and no page opens.
                    default:
                        break;
                }
            } catch (Exception e) {
                //解析异常,如果不是系统内二维码，则解析结果为第三方内容，结果交给下个页面统一处理
                Bundle bundle1 = new Bundle();
                // The raw scanned text is passed on unchanged under "content".
                bundle1.putString("content", resultString);
                Intent intent = new Intent(activity, ScanResultActivity.class);
                intent.putExtras(bundle1);
                activity.startActivity(intent);
            }
        } else {
            UI.showToastSafety(UI.getString(R.string.parse_failed));
        }
    }

    private static void handleUserCard(Activity activity,String id){
        if(StringUtil.isEmpty(id)){return;}
        LoadingView.getInstance(activity).show();
        // Only qrCodeToParallelId and failed act for a user code; the other callbacks are left
        // empty.
        new QrCodePresenter(new QrCodeViewInterface() {
            @Override
            public void qrCodeToParallelId(String id) {
                LoadingView.getInstance(activity).hide();
                Bundle bundle = new Bundle();
                // The id put in the bundle is the callback's own parameter, which shadows the
                // scanned id, so the friend card gets the id returned by the presenter.
                bundle.putInt("type", 44);
                bundle.putString("spId", id);
                bundle.putInt("source", Status.ADDED_SOURCE.SCAN);
                Intent intent = new Intent(activity, FriendCardActivity.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void qrCodeToGroupId(String id, String cid, boolean isMember) {

            }

            @Override
            public void qrCodeBitmap(Bitmap bitmap) {

            }

            @Override
            public void failed(SpException e) {
                LoadingView.getInstance(activity).hide();
                UI.showToastSafety(e.toString());
            }
        }).parseUserQrCode(id);
    }
    /**
     * Package-private; takes the group id from the parsed map and shows the parse-failed toast
     * when it is missing.
     */
    static void handleGroupCard(Activity activity, HashMap<String, String> map){
        /**
         * 1、用户是该群成员，直接跳转到聊天界面
         * 2、否则跳转到加群页面
         */
        String id = map.get("id");
        if (StringUtil.isEmpty(id)) {
            UI.showToastSafety(UI.getString(R.string.parse_failed));
            return;
        }

        handleGroupNetData(activity, id);
    }
    private static void handleGroupNetData(Activity activity,String id){
        LoadingView.getInstance(activity).show();
        new QrCodePresenter(new QrCodeViewInterface() {
            @Override
            public void qrCodeToParallelId(String id) {
            }
            @Override
            public void qrCodeToGroupId(String parallelId, String cid, boolean isMember) {
                LoadingView.getInstance(activity).hide();
                Bundle bundle = new Bundle();
                Intent intent;
                // Members open the group chat keyed by parallelId; others open the join page with
                // cid and with parallelId stored under "id".
                if (isMember) {
                    bundle.putString("parallelId", parallelId);
                    bundle.putInt("chatType", DTConstant.ChatType.GROUP);
                    intent = new Intent(activity, ChatActivity.class);
                } else {
                    bundle.putString("cid", cid);
                    bundle.putString("id", parallelId);
                    intent = new Intent(activity, JoinGroupActivity.class);
                }
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void qrCodeBitmap(Bitmap bitmap) {

            }

            @Override
            public void failed(SpException e) {
                LoadingView.getInstance(activity).hide();
                int errorCode = e.getErrorCode();
                // These two error codes get the not-available message; every other code shows
                // service-unavailable.
                if (errorCode == 20013 || errorCode == 20014) {
                    UI.showToastSafety(UI.getString(R.string.qr_code_not_available));
                } else {
                    UI.showToastSafety(UI.getString(R.string.service_unavailable));
                }
            }
        }).parseGroupQrCode(id);
    }
}
