/*
 * Sits between the QR code view and QRCodeModel: it renders QR bitmaps and passes scan results on.
 * User codes are built locally from Cache.userData. Group codes need a server round trip, so
 * createGroupQrCode stores codeSize in a field and resultGroupCode later uses it to render the
 * invite link. Model results come back through the QRCodeCallBack methods and go to the view.
 * Every view call is skipped when mView is null.
 */
package com.lorsalia.sp.pages.my.qrCode.p;

import android.graphics.Bitmap;

import com.lorsalia.sp.base.App;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.my.qrCode.m.QRCodeModel;
import com.lorsalia.sp.pages.my.qrCode.v.QrCodeViewInterface;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.uuzuche.lib_zxing.encoding.EncodingHandler;

public class QrCodePresenter implements QRCodePreInterface,QRCodeCallBack {

    private QrCodeViewInterface mView;
    private  QRCodeModel mModel;
    /**
     * Size for the pending group QR bitmap. createGroupQrCode stores it and resultGroupCode reads
     * it after the server reply; a later call overwrites it.
     */
    private int codeSize;

    public QrCodePresenter(QrCodeViewInterface mView) {
        this.mView = mView;
        mModel = new QRCodeModel();
    }

    /** 生成个人二维码 格式 [type:sp1,id:用户二维码]*/
    @Override
    public void createUserQrCode(int codeSize) {
        // Without cached user data there is nothing to encode, so the view gets
        // UNLAWFUL_PARAMETER.
        if(Cache.userData == null){
            if(mView != null){
                mView.failed(new SpException(SpError.UNLAWFUL_PARAMETER));
            }
            return;
        }
        String qrCode = Cache.userData.getQrCode();
        // The content is qrUrl followed by ?type=sp1&id= and the user's qrCode; with qrCode abc it
        // ends in ?type=sp1&id=abc.
        StringBuilder sb = new StringBuilder();
        sb.append(Cache.userData.getQrUrl());
        sb.append("?");
        sb.append("type=");
        sb.append("sp1");
        sb.append("&id=");
        sb.append(qrCode);
        try {
            Bitmap b = EncodingHandler.createQRCode(sb.toString(), codeSize);
            if(mView != null){
                mView.qrCodeBitmap(b);
            }
        }catch (Exception e){
            if(mView != null){
                mView.failed(new SpException(SpError.OTHER_ERROR.Code(),e.getMessage()));
            }
        }
    }

    /** 生成群二维码 格式:[type:sp2,id:邀请码]*/
    @Override
    public void createGroupQrCode(GroupListEntity groupListEntity, int codeSize) {
        this.codeSize = codeSize;
        if(mModel != null){
            mModel.createGroupQrCode(groupListEntity.getGroupId(),this);
        }
    }

    /** 解析个人二维码 */
    @Override
    public void parseUserQrCode(String qrCode) {
        // Empty input is reported here as JSON_PARSE_ERROR, because the model would return with no
        // callback at all.
        if(StringUtil.isEmpty(qrCode)){
            if(mView != null){
                mView.failed(new SpException(SpError.JSON_PARSE_ERROR));
            }
            return;
        }

        if(mModel != null){
            mModel.parseUserQrCode(qrCode,this);
        }
    }

    /** 解析群二维码 */
    @Override
    public void parseGroupQrCode(String qrCode) {
        // There is no empty check here. For an empty code the model returns silently and the view
        // gets no answer.
        if(mModel != null){
            mModel.parseGroupQrCode(qrCode,this);
        }
    }

    /**
     * QRCodeModel does not call processing or requireSuccess, so both are left empty.
     */
    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(Object obj) {

    }

    @Override
    public void requireFailed(SpException e) {
        if(mView != null){
            mView.failed(e);
        }
    }

    @Override
    public void resultParallelId(String parallelId) {
        if(mView != null){
            mView.qrCodeToParallelId(parallelId);
        }
    }

    @Override
    public void resultGroupCode(String qrCode) {
        try {
            StringBuilder sb = new StringBuilder();
            // The base link depends on App.isDebug. The query adds type=sp2, the invite code as
            // id, the current time formatted as yyyy-MM-dd HH:mm:ss, and Cache.currentUser as cid.
            sb.append(App.isDebug?"http://u.app-debug.example/group.html":"https://u.app.example/group.html");
            sb.append("?");
            sb.append("type=");
            sb.append("sp2");
            sb.append("&id=");
            sb.append(qrCode);
            sb.append("&time=");
            sb.append(DateUtils.getDateAndTime(DateUtils.getMillisecond(),"yyyy-MM-dd HH:mm:ss"));
            sb.append("&cid=");
            sb.append(Cache.currentUser);
            UI.logE("当前数据="+sb.toString());
            Bitmap b = EncodingHandler.createQRCode(sb.toString(), codeSize);

            if(mView != null){
                mView.qrCodeBitmap(b);
            }
        }catch (Exception e){
            if(mView != null){
                mView.failed(new SpException(SpError.OTHER_ERROR.Code(),e.getMessage()));
            }
        }
    }

    @Override
    public void resultGroupId(String groupId,String owner,boolean isFriend) {
        if(mView != null){
            mView.qrCodeToGroupId(groupId,owner,isFriend);
        }
    }
}
