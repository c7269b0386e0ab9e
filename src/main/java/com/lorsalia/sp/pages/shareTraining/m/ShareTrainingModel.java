/*
 * Builds request URLs for the shared-training list, likes and details, sends them through
 * NetConnection, and turns each reply into a call on the given ShareTrainingCallBack. Code 200
 * means success. The list and details requests parse the "data" object of the JSON body, and a
 * parse error is reported as JSON_PARSE_ERROR. For likes and details, code 60005 maps to a named
 * SpError; any other code is passed on with the raw body as its message. Network failures also go
 * to requireFailed.
 */
package com.lorsalia.sp.pages.shareTraining.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.shareTraining.p.ShareTrainingCallBack;
import com.lorsalia.sp.pages.shareTraining.v.ShareTrainingEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   共享培训
 */
public class ShareTrainingModel implements ShareTrainingModelInterface{

    @Override
    public void modelShareTrainingList(String keyword, int pageNum, int pageSize, final ShareTrainingCallBack callback) {
        // With a keyword the query carries keyword, pageNum and pageSize; without one it carries
        // only paging, e.g. page 1 of size 20 gives "?pageNum=1&pageSize=20".
        String url;
        if (!StringUtil.isEmpty(keyword)){
            String encodedKeyword;
            try {
                // Encoding turns spaces into '+' and escapes '&' and '=' so the keyword cannot
                // split the query; Java always supports UTF-8, so the raw-keyword fallback is not
                // taken.
                encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedKeyword = keyword;
            }
             url = Url.SHARE_TRAININF_LIST +"?keyword=" + encodedKeyword + "&pageNum=" + pageNum + "&pageSize=" +pageSize;
        }else {
             url = Url.SHARE_TRAININF_LIST + "?pageNum=" + pageNum + "&pageSize=" + pageSize;
        }
        UI.logE("共享训练列表 url"+url);

        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }
            @Override
            public void onResponse(int code, String response) {
                UI.logE("共享训练列表="+code+response);
                if (code == 200){
                    try {
                        JSONObject j = new JSONObject(response).getJSONObject("data");
                        // The entries are under data.records, read as a JSON array string and
                        // parsed into ShareTrainingEntity objects.
                        List<ShareTrainingEntity> data = JsonParse.stringToList(j.getString("records") , ShareTrainingEntity.class);
                        callback.resultShareTrainingList(data);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(),e.toString()));
                    }
                }else{
                    callback.requireFailed(new SpException(code , response));
                }
            }
        });
    }

    @Override
    public void modelThumbsUp(int id, final ShareTrainingCallBack callback) {
        // A like posts an empty body to the item's praise path.
        String url = Url.UPDATE_SHARE_STATUS + id + "/praise";
        NetConnection.postReqToString(url,"", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }
            @Override
            public void onResponse(int code, String response) {
                UI.logE("共享训练点赞："+code+response);
                if (code == 200){
                    callback.resultThumbsUp();
                }else if (code == 60005){
                    callback.requireFailed(new SpException(SpError.THUMBS_UP_DO_DATA_EXISTS ));
                }else {
                    callback.requireFailed(new SpException(code , response));
                }
            }
        });
    }

    @Override
    public void modelTrainingDetails(int id, final ShareTrainingCallBack callback) {
        // Details use the same base path as the like request, without the praise suffix.
        String url = Url.UPDATE_SHARE_STATUS + id ;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }
            @Override
            public void onResponse(int code, String response) {
                UI.logE("共享训练详情："+code+response);
                if (code == 200){
                    try {
                        JSONObject j = new JSONObject(response).getJSONObject("data");
                        ContentLibraryEntity data = JsonParse.stringToObject(j.toString() , ContentLibraryEntity.class);
                        // The nested form object is parsed on its own and set onto the entity; a
                        // missing "form" key throws JSONException and is reported as a parse
                        // error.
                        data.setForm(JsonParse.stringToObject(j.getString("form"),ContentLibraryEntity.FormBean.class) );
                        callback.resultTrainingDetails(data);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(),e.toString()));
                    }
                }else if (code == 60005){
                    // For details, code 60005 maps to SHARE_DO_DATA_EXISTS.
                    callback.requireFailed(new SpException(SpError.SHARE_DO_DATA_EXISTS ));
                }else {
                    callback.requireFailed(new SpException(code , response));
                }
            }
        });
    }
}
