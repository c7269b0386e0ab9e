/*
 * Fetches the data the add-content page needs and saves its form, turning each NetConnection reply
 * into a call on the AddContentCallback it was given. Four read methods issue GET requests and
 * parse the reply's "data" field with org.json and JsonParse. They pass entity lists or a single
 * entity back, and map transport failures, unexpected codes and parse errors to requireFailed with
 * an SpException. Saving first uploads any attached audio, image or video on a pool thread and
 * rewrites the entity's URL fields with the upload results. It then serializes the entity and
 * sends it through saveForm and mResponse.
 */
package com.lorsalia.sp.pages.addContent.m;

import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.addContent.p.AddContentCallback;
import com.lorsalia.sp.pages.addContent.v.AddContentLibraryEntity;
import com.lorsalia.sp.pages.addContent.v.ApplicationEntity;
import com.lorsalia.sp.pages.addContent.v.FormListEntity;
import com.lorsalia.sp.pages.addContent.v.SceneEntity;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContentModel implements AddContentModelInterface{
    @Override
    public void modelSceneList(final AddContentCallback callback) {
        // The reply's "data" field is read as a string and turned into SceneEntity objects by
        // JsonParse. modelApplicationList below follows the same path with ApplicationEntity.
        NetConnection.getReq(Url.CONTENT_LIBRARY_SCENE_LIST, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("获取场景列表:" + code + response);
                if(code == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonArray = jsonObject.getString("data");
                        List<SceneEntity> sceneEntity = JsonParse.stringToList(jsonArray, SceneEntity.class);
                        callback.resultSceneList(sceneEntity);
                    } catch (JSONException e) {
                        // A parse failure reports SpError.JSON_PARSE_ERROR's code, 1001, but uses
                        // the JSONException's text as the message instead of the enum's message.
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(),e.toString()));
                    }
                }else {
                    // Any other code is passed on with the raw reply body as the description, so
                    // getDescription and toString return that body.
                    callback.requireFailed(new SpException(code,response));
                }
            }
        });
    }

    @Override
    public void modelApplicationList(final AddContentCallback callback) {
        NetConnection.getReq(Url.GET_APPLICATION_INFO, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("查询应用相关信息:" + code + response);
                if(code == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        List<ApplicationEntity> applicationEntities = JsonParse.stringToList(data, ApplicationEntity.class);
                        callback.resultApplicationList(applicationEntities);
                    } catch (JSONException e) {
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(),e.toString()));
                    }
                }else {
                    callback.requireFailed(new SpException(code,response));
                }
            }
        });
    }

    @Override
    public void modelFormList(int pageNum, final int pageSize, final int type, final AddContentCallback callback) {
        // Paging and type go in the query string. For example, pageNum 1, pageSize 20 and type 3
        // append "?pageNum=1&pageSize=20&type=3" to GET_USER_FORM_LIST.
        String url = Url.GET_USER_FORM_LIST + "?pageNum=" + pageNum + "&pageSize=" + pageSize + "&type=" + type;
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("获取内容库表单列表"+type+"------" + code + response);
                if(code == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getJSONObject("data").getString("records");
                        List<FormListEntity> formListEntity = JsonParse.stringToList(data, FormListEntity.class);
                        // The records list sits under data.records. The type is returned with it
                        // so that one callback can tell which form type the list belongs to.
                        callback.resultFormList(formListEntity,type);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.requireFailed(new SpException(SpError.JSON_PARSE_ERROR.Code(),e.toString()));
                    }
                }else if(code == 10001){
                    callback.resultFormList(new ArrayList<FormListEntity>(),type);
                }else {
                    callback.requireFailed(new SpException(code,response));
                }
            }
        });
    }

    @Override
    public void modelFetchKnowledgeDetails(int knowledgeId, final AddContentCallback callback) {
        String url = Url.GET_CONTENT_LIBRARY_LIST + "/" + knowledgeId;
        UI.logE("查询知识库内容url="+url);
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callback.requireFailed(e);
            }

            @Override
            public void onResponse(int code, String response) {
                UI.logE("查询知识库内容json="+response);
                // The body is parsed before the code is checked. A body that is not a JSON object
                // therefore ends in KNOWLEDGE_NOT_EXIST whatever the code, and so does a 200 reply
                // with no "data" field.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(code == 200){
                        String data = jsonObject.getString("data");
                        ContentLibraryEntity entity = JsonParse.stringToObject(data, ContentLibraryEntity.class);
                        callback.resultKnowledgeDetails(entity);
                    }else if(code == 60005){
                        // Code 60005 maps to KNOWLEDGE_NOT_EXIST, code 1011, carrying the enum's
                        // own message.
                        callback.requireFailed(new SpException(SpError.KNOWLEDGE_NOT_EXIST));
                    }else {
                        callback.requireFailed(new SpException(code,response));
                    }
                } catch (JSONException e) {
                    callback.requireFailed(new SpException(SpError.KNOWLEDGE_NOT_EXIST));
                }
            }
        });
    }

    @Override
    public void modelSaveContent(final AddContentLibraryEntity entity, final boolean isAddContent, final AddContentCallback callback) {
        // With no image, audio or video set there is nothing to upload, so saveForm runs directly
        // on the calling thread.
        if(StringUtil.isEmpty(entity.getImgUrl()) && StringUtil.isEmpty(entity.getAudioUrl()) && StringUtil.isEmpty(entity.getVideoUrl())){
            saveForm(entity,isAddContent,callback);
        }else {
            // Uploads block through FileUtils.syncUploadFile, so they run one after another on a
            // normal pool thread: audio, then image, then video. Each non-empty field is
            // overwritten with the String the upload returns, which changes the caller's own
            // entity object.
            Runnable task=new Runnable(){
                @Override
                public void run() {
                    // 先上传文件
                    if(!StringUtil.isEmpty(entity.getAudioUrl())){
                        String audioFileId = FileUtils.syncUploadFile(entity.getAudioUrl());
                        entity.setAudioUrl(audioFileId);
                    }
                    if(!StringUtil.isEmpty(entity.getImgUrl())){
                        String imgFileId = FileUtils.syncUploadFile(entity.getImgUrl());
                        entity.setImgUrl(imgFileId);
                    }
                    if(!StringUtil.isEmpty(entity.getVideoUrl())){
                        String videoFileId = FileUtils.syncUploadFile(entity.getVideoUrl());
                        entity.setVideoUrl(videoFileId);
                    }
                    // saveForm must come after all the uploads so that the serialized body holds
                    // the upload results rather than the values that were uploaded. In this branch
                    // it runs on the pool thread.
                    saveForm(entity,isAddContent,callback);
                }
            };
            ThreadPool.getNormalThreadPoolProxy().execute(task);
        }

    }

    private void saveForm(AddContentLibraryEntity entity, boolean isAddContent, final AddContentCallback callback){
        String body = JsonParse.objectToString(entity);
        UI.logE("添加或修改训练 BODY="+body);
        // A new entry is sent by POST and an edit by PUT, both to GET_COMMON_LANGUAGE with the
        // same JSON body, and both replies go to mResponse.
        if(isAddContent){
            NetConnection.postReqToString(Url.GET_COMMON_LANGUAGE, body, new NetConnection.MainCallBack() {
                @Override
                public void onFailed(SpException e) {
                    callback.requireFailed(e);
                }

                @Override
                public void onResponse(int code, String response) {
                    mResponse(code,response,callback);
                }
            });
        }else {
            NetConnection.putReqToJson(Url.GET_COMMON_LANGUAGE, body, new NetConnection.MainCallBack() {
                @Override
                public void onFailed(SpException e) {
                    callback.requireFailed(e);
                }

                @Override
                public void onResponse(int code, String response) {
                    mResponse(code,response,callback);
                }
            });
        }
    }

    private void mResponse(int code,String response,AddContentCallback callback){
        UI.logE("添加或修改知识库内容"+code+response);
        if(code == 200){
            callback.resultAddAllContentSuccess();
        }else if(code == 10005){
            callback.requireFailed(new SpException(SpError.OTHER_ERROR));
        }else {
            callback.requireFailed(new SpException(code,response));
        }
    }
}
