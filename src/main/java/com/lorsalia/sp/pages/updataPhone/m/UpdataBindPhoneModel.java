/*
 * Submits a phone-number change appeal. It first uploads the two ID photos with
 * FileUtils.uploadFile. Once two upload results have arrived, it replaces the photo paths in info
 * with the returned values, serialises info to JSON and posts it. The outcome goes to the
 * CommonCallBack: HTTP 200 counts as success, while any other code, a network failure or an upload
 * failure is reported as an SpException.
 */
package com.lorsalia.sp.pages.updataPhone.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.CommonCallBack;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.pages.updataPhone.v.UpdataPhoneInfo;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class UpdataBindPhoneModel implements UpdataBindPhoneModelInterface {

    /** 提交信息到服务器更换手机号 */
    @Override
    public void updataMobileSubmitInfo(UpdataPhoneInfo info, final CommonCallBack<String> callBack) {

        // Order matters here: the full-face photo is added first and the reverse photo second.
        List<String> path = new ArrayList<>();
        // Collects the values returned by the upload as response callbacks arrive.
        final List<String> QNphoto = new ArrayList<>();

        path.add(info.getFullFacePhoto());
        path.add(info.getReversePhoto());

        FileUtils.uploadFile(path, new RequestListener() {
            @Override
            public void process(int percent) {
            }

            @Override
            public void response(boolean b, Object o) {
                // Each response is taken as one photo's result. The first response to arrive
                // becomes the full-face photo and the second becomes the reverse photo.
                QNphoto.add((String) o);
                // After the first response the size is 1, so the method returns; the second
                // response brings it to 2 and goes on to submit.
                if (QNphoto.size() != 2){
                    return;
                }
                info.setFullFacePhoto(QNphoto.get(0));
                info.setReversePhoto(QNphoto.get(1));
                String body = JsonParse.objectToString(info);
                UI.logE("提交更换手机号申诉信息 body:" + body);
                NetConnection.postReqToString(Url.POST_SUBMIT_APPEAL_INFO, body, new NetConnection.MainCallBack() {
                    @Override
                    public void onFailed(SpException e) {
                        callBack.requireFailed(e);
                    }

                    @Override
                    public void onResponse(int code, String json) {
                        UI.logE("提交更换手机号申诉信息 code:" + code + "json="+json);
                        if (code == 200){
                            callBack.requireSuccess(json);
                        }else {
                            // For a code other than 200, the status and the body are passed on
                            // together.
                            callBack.requireFailed(new SpException(code, json));
                        }
                    }
                });

            }

            @Override
            public void failed(java.lang.Exception e) {
                UI.logE("图片上传失败" + e.toString());
                // Code -1 marks an upload failure, as opposed to an HTTP status.
                callBack.requireFailed(new SpException(-1, e.toString()));
            }
        });


    }


}
