/*
 * Resolves scanned QR codes into ids and fetches group invite codes over HTTP, reporting through
 * QRCodeCallBack. Each method returns silently on empty input without calling back. Otherwise it
 * builds a URL from a Url constant and sends the request through NetConnection. In the
 * MainCallBack it reads the "data" object of a 200 response. Other status codes, empty fields and
 * JSON errors are mapped to requireFailed.
 */
package com.lorsalia.sp.pages.my.qrCode.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.my.qrCode.p.QRCodeCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeModel implements QRCodeModelInterface{

    /** 解析个人二维码 */
    @Override
    public void parseUserQrCode(String qrCode, final QRCodeCallBack callBack) {
        // Empty input returns without any callback, so the caller never hears back.
        if(StringUtil.isEmpty(qrCode)) return;
        // A string of exactly eight digits is taken as a parallel id without a request. "12345678"
        // goes straight to resultParallelId, while "1234567a" or a nine-digit code is sent to the
        // server.
        if(qrCode.length() == 8 && qrCode.matches("\\d+")){
            callBack.resultParallelId(qrCode);
            return;
        }
        // The URL is GET_PARALLEL_ID, then the code, then "/qr"; for code abc the path ends in
        // abc/qr.
        String url = Url.GET_PARALLEL_ID + qrCode +"/qr";
        UI.logE("url="+url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String msg) {
                try {
                    if(code == 200){
                        JSONObject json = new JSONObject(msg);
                        // getJSONObject and getString throw JSONException when data or parallelId
                        // is missing, which lands in the catch as JSON_PARSE_ERROR.
                        JSONObject data = json.getJSONObject("data");
                        String parallelId = data.getString("parallelId");
                        if(StringUtil.isEmpty(parallelId)){
                            callBack.requireFailed(new SpException(code, SpError.DATA_NOT_EXIST.Msg()));
                            return;
                        }
                        callBack.resultParallelId(parallelId);
                    }else if(code == 10001){
                        callBack.requireFailed(new SpException(code, SpError.DATA_NOT_EXIST.Msg()));
                    }else{
                        callBack.requireFailed(new SpException(code, msg));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    /** 生成群组二维码 */
    @Override
    public void createGroupQrCode(String groupId, final QRCodeCallBack callBack) {
        if(StringUtil.isEmpty(groupId)) return;
        String url = Url.FETCH_CODE_FROM_GROUP_ID + groupId;
        UI.logE("url="+url);
        // The group invite code is fetched with a POST whose body is empty.
        NetConnection.postReqToString(url, "", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String msg) {
                UI.logE("createGroupQrCode.json="+msg);
                try {
                    if(code == 200){
                        JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        // This local groupId shadows the parameter and holds the invite code from
                        // the response, not the group id.
                        String groupId = data.getString("inviteCode");
                        if(StringUtil.isEmpty(groupId)){
                            callBack.requireFailed(new SpException(code, SpError.DATA_NOT_EXIST.Msg()));
                            return;
                        }
                        callBack.resultGroupCode(groupId);
                    }else{
                        callBack.requireFailed(new SpException(code, msg));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    @Override
    public void parseGroupQrCode(String qrCode, final QRCodeCallBack callBack) {
        if(StringUtil.isEmpty(qrCode)) return;
        // Uses the same base URL as createGroupQrCode, but with GET and the scanned code in place
        // of a group id.
        String url = Url.FETCH_CODE_FROM_GROUP_ID + qrCode;
        UI.logE("url="+url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String msg) {
                UI.logE("parseGroupQrCode.json="+msg);
                try {
                    if(code == 200){
                        JSONObject json = new JSONObject(msg);
                        JSONObject data = json.getJSONObject("data");
                        String groupId = data.getString("groupId");
                        // owner is read before the groupId check, so a missing owner field fails
                        // as JSON_PARSE_ERROR even when groupId is present.
                        String owner = data.getString("owner");
                        if(StringUtil.isEmpty(groupId)){
                            callBack.requireFailed(new SpException(code, SpError.DATA_NOT_EXIST.Msg()));
                            return;
                        }
                        // enteredGroup is passed on as isFriend. A missing key here also ends in
                        // JSON_PARSE_ERROR.
                        boolean isFriend = data.getBoolean("enteredGroup");
                        callBack.resultGroupId(groupId, owner, isFriend);
                    }else{
                        callBack.requireFailed(new SpException(code, msg));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }
}
