/*
 * Uploads a local image file to Url.UPLOADING_FILE through NetConnection and reports the first URL
 * the server returns, or an SpException, to the given CommonCallBack.
 */
package com.lorsalia.sp.pages.my.upHead.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe : 上传头像 model
 */
public class UpHeadModel implements UpHeadModelInterface {

    @Override
    public void upLoadingImage(final String filePath, final CommonCallBack<String> callBack) {
        File file = new File(filePath);
        // Only an existing regular file is sent; a missing path or a directory fails at once with
        // THE_PICTURES_NOT_EXIST and no network request is made.
        if (file.exists() && file.isFile()) {
            // 开始上传文件
            NetConnection.uploadingFile(Url.UPLOADING_FILE, filePath, new NetConnection.MainCallBack() {
                @Override
                public void onResponse(int responseCode, String json) {
                    try {
                        if (responseCode == 200) {
                            // Expects a body shaped like {"data":{"urls":[...]}}; a missing key or
                            // wrong type throws JSONException, which the catch below reports as
                            // JSON_PARSE_ERROR.
                            JSONArray jsonArray = new JSONObject(json).getJSONObject("data").getJSONArray("urls");
                            if (jsonArray.length() == 0) {
                                UI.logE("服务器未返回头像上传后的地址");
                                callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                            } else {
                                // Only the first URL is used; any further entries in the array are
                                // ignored.
                                callBack.requireSuccess(jsonArray.get(0).toString());
                            }
                        } else {
                            // Any status other than 200 passes the code and the raw body to
                            // SpException.
                            callBack.requireFailed(new SpException(responseCode, json));
                        }
                    } catch (JSONException e) {
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                }

                @Override
                public void onFailed(SpException e) {
                    // Transport failures from NetConnection are forwarded unchanged.
                    callBack.requireFailed(e);
                }
            });
        } else {
            if (callBack != null) {
                callBack.requireFailed(new SpException(SpError.THE_PICTURES_NOT_EXIST));
            }
        }
    }
}
