/*
 * Submits reports and fetches report lists over the network. A submission first uploads each local
 * file through FileUtils.uploadFile and collects each upload's result string, quoted, in urls.
 * Once all uploads have finished, reportInfo posts a hand-built JSON body to
 * Url.SUBMIT_REPORT_INFO. The list request sends a GET to the same URL, adding a parentId query
 * when the id is nonzero, and parses the data field into ReportListEntity objects. The urls and
 * body fields are shared by the upload callbacks and reportInfo, and requestReportContent resets
 * urls at the start of each submission.
 */
package com.lorsalia.sp.pages.report.m;

import com.priviren.aimcore.constant.Err;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.pages.report.p.ReportContentCallBack;
import com.lorsalia.sp.pages.report.v.ReportListEntity;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportContentModel implements ReportContentModInterface {
   /**
    * Results of finished uploads, each already wrapped in double quotes so the list's toString
    * reads as a JSON array: two results a and b give ["a", "b"].
    */
   private ArrayList<String> urls;
   /**
    * The body last built here; reportInfo posts and logs whatever this holds when it runs.
    */
   private String body;
    
    @Override
    public void requestReportContent(String content , ArrayList<String> urlList, String reportedId, int reportedType, int typeId, ReportContentCallBack callBack) {
        // A fresh list for each submission, so results from an earlier report do not count toward
        // this one's total.
        urls=new ArrayList<>();
        inituplodQN(  content,  urlList,  reportedId,  reportedType,  typeId,  callBack);
    }
    
    private void inituplodQN(String content, ArrayList<String> urlList, String reportedId, int reportedType, int typeId, ReportContentCallBack callBack) {
        // urlList must not be null. With no files, the body has no reportMaterial key and is
        // posted at once.
        if(urlList.size()==0){
                 // Only content goes through JSONObject.quote, which adds the surrounding quotes
                 // and escapes. reportedId and the ints sit between literal quotes, so the numbers
                 // are sent as JSON strings: reportedType 2 becomes "2".
                 body="{\"context\":"+JSONObject.quote(content)+",\"reportedId\":\""+reportedId+"\",\"reportedType\":\""+reportedType+"\",\"typeId\":\""+typeId+"\"}";
                    reportInfo(callBack);
             }else {
               FileUtils.uploadFile(urlList, new RequestListener() {
                   @Override
                   public void response(boolean success, Object result) {
                       // The result is cast to String and quoted before it is stored.
                       urls.add("\""+(String)result+"\"");
                       // The body is rebuilt after each successful upload with every result
                       // gathered so far. Only the rebuild made when the counts match is posted.
                       body = "{\"context\":" + JSONObject.quote(content) + ",\"reportMaterial\":" + urls + ",\"reportedId\":\"" + reportedId + "\",\"reportedType\":\"" + reportedType + "\",\"typeId\":\"" + typeId + "\"}";
                     // submit only once every image has been uploaded
                     if(urls.size()==urlList.size())
                       reportInfo(callBack);
                   }
    
                   @Override
                   public void failed(final Exception e) {
                       // A failed upload adds nothing to urls, so the count never reaches
                       // urlList.size() and the report is not posted.
                       // 七牛在上传线程（线程池或 OkHttp 的）报失败，页面在主线程处理
                       App.getMainHandler().post(new Runnable() {
                           @Override
                           public void run() {
                               // Reported with the image-send error code and the exception's text.
                               callBack.requireFailed(new SpException(Err.SEND_IMG_EXCEPTION.Code(), e.toString()));
                           }
                       });
                   }
    
                   @Override
                   public void process(int progress) {
    
                   }
               });
           }
    }
    
    private void reportInfo(ReportContentCallBack callBack){
        // Success is decided only by HTTP code 200, which passes the raw response on. Any other
        // code becomes an SpException carrying that code and the response text.
        NetConnection.postReqToString(Url.SUBMIT_REPORT_INFO, body, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }
        
            @Override
            public void onResponse(int code, String response) {
                    UI.logE("提交举报信息："+body + "\n" + code + response);
                if(code==200){
                    callBack.commitReportContentSuccess(response);
                }else {
                    callBack.requireFailed(new SpException(code,response));
                }
            }
        }); 
    }
    
    
    @Override
    public void requestGetReportList( int id, ReportContentCallBack callBack) {
        String url;
        // Id 0 requests the list with no query. Any other id is sent as parentId: 5 gives
        // SUBMIT_REPORT_INFO?parentId=5.
        if(id==0){
            url=Url.SUBMIT_REPORT_INFO;
        }else{
            url=Url.SUBMIT_REPORT_INFO+"?parentId="+id;
        }
        NetConnection.getReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException e) {
                callBack.requireFailed(e);
            }
    
            @Override
            public void onResponse(int code, String response) {
                UI.logE("获取举报列表："+code+response);
                if(code==200){
                    try {
                        // The response must be a JSON object with a data field. A non-object
                        // response or a missing data field raises JSONException, which is reported
                        // as JSON_PARSE_ERROR instead of propagating.
                        List<ReportListEntity> reportList=JsonParse.stringToList(new JSONObject(response).getString("data"), ReportListEntity.class);
                      callBack.reportListSuccess(reportList);
                    }catch (JSONException e){
                        callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                    }
                }else {
                    callBack.requireFailed(new SpException(code,response));
                }
            }
        });
    }
    
}
