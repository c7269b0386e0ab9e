/*
 * Builds the web page addresses the app opens, in two families: pages under a changeable h5
 * domain, and form pages whose host App.isDebug selects. The h5 page fields start from
 * Url.h5_domain when the class loads. setH5_domain rebuilds every one of them from a new domain,
 * so its assignments must mirror the field initializers. The get* helpers attach query parameters
 * to a fixed base by plain concatenation, with no URL encoding. Static fields initialize in
 * textual order, so h5_domain must stay above the fields that read it.
 */
package com.lorsalia.sp.constants;

import com.lorsalia.sp.base.App;
import com.lorsalia.sp.utils.StringUtil;

public class h5Url {

    /**
     * Private copy of Url.h5_domain taken at load. Changes made through setH5_domain are not
     * written back to Url.
     */
    private static String h5_domain = Url.h5_domain;

    public static String h5_cookie_root = Url.h5_cookie_root;

    public static String APK_DOWNLOAD_URL = "https://u.app.example/%s";

    public static void setH5_domain(String h5_domain) {
        if (StringUtil.isEmpty(h5_domain)) {
            return;
        }
        // The parameter shadows the field, so the class name is needed to assign the static field.
        h5Url.h5_domain = h5_domain;
        // Reassigns each h5 page field; the form URLs, the pay links and QR_CODE_BASE_URL are not
        // touched.
        HELP_FEEDBACK = h5_domain +  "help.html";
        HEHUOREN = h5_domain + "u/fenxiao.html";
        QIANYUE_SHANGJIA = h5_domain + "u/enter.html";
        MY_SHOUCANG = h5_domain + "u/collect.html";
        MY_POCKET = h5_domain + "u/pocket.html";
        MANAGE = h5_domain + "u/manage.html";
        MY_ORDER = h5_domain + "u/order.html";
        TIEBA_FABU = h5_domain + "tieba/tieba/fabu.html";
        TAB_FABU = h5_domain + "u/fabuJoin_touch_popup_3.4.html#fabu";
        TAB_BUSINESS = h5_domain + "business";
        YINSI = h5_domain + "protocol-24.html";
        FIRM_TYPE = h5_domain + "b/?currentPageOpen=1";
        SETTING_RENZHENG = h5_domain + "u/security-chphone.html";
        SETTING_PAY_PASSWORD = h5_domain + "u/security-paypwdEdit.html";
        SHIMING_RENZHENG = h5_domain + "u/security-shCertify.html";
        ZHUXIAO_YOU_KNOW = h5_domain + "protocol-25.html";
        USER_PROTOCOL = h5_domain + "protocol-8.html";
        MEMBERS_RULES = h5_domain + "help-detail-22.html";
        JIFEN_RULES = h5_domain + "help-detail-21.html";
        FEEDBACK = h5_domain + "feedback.html";
    }

    public static String getH5Domain(){
        return h5_domain;
    }

    /**
     * QR_CODE_BASE_URL has no scheme and does not follow setH5_domain.
     */
    public static  String QR_CODE_BASE_URL = "u.app.example/";


    public static  String HELP_FEEDBACK = h5_domain +  "help.html";

    public static  String HEHUOREN = h5_domain + "u/fenxiao.html";

    public static  String QIANYUE_SHANGJIA = h5_domain + "u/enter.html";

    public static  String MY_SHOUCANG = h5_domain + "u/collect.html";

    public static  String MY_POCKET = h5_domain + "u/pocket.html";

    public static  String MANAGE = h5_domain + "u/manage.html";

    public static  String MY_ORDER = h5_domain + "u/order.html";

    public static  String TIEBA_FABU = h5_domain + "tieba/tieba/fabu.html";

    public static  String TAB_FABU = h5_domain + "u/fabuJoin_touch_popup_3.4.html#fabu";

    public static  String TAB_BUSINESS = h5_domain + "business";

    public static  String YINSI = h5_domain + "protocol-24.html";

    public static  String FIRM_TYPE = h5_domain + "b/?currentPageOpen=1";

    public static  String SETTING_RENZHENG = h5_domain + "u/security-chphone.html";

    public static  String SETTING_PAY_PASSWORD = h5_domain + "u/security-paypwdEdit.html";

    public static  String SHIMING_RENZHENG = h5_domain + "u/security-shCertify.html";

    public static  String ZHUXIAO_YOU_KNOW = h5_domain + "protocol-25.html";

    public static  String USER_PROTOCOL = h5_domain + "protocol-8.html";

    /**
     * Final and fixed by App.isDebug at class init. Unlike FORM_BASE_URL, it has no trailing
     * slash.
     */
    public static  final String APP_DOMAIN = App.isDebug ? "http://203.0.113.10:9009" : "http://code.app-test.example";


    //权益规则
    public static  String MEMBERS_RULES = h5_domain + "help-detail-22.html";


    //积分规则
    public static  String JIFEN_RULES = h5_domain + "help-detail-21.html";


    public static  String FEEDBACK = h5_domain + "feedback.html";

    private static final String FORM_BASE_URL = App.isDebug ? "http://form.app-test.example/" : "http://form.app.example/";

    /**
     * Bare host matching FORM_BASE_URL, chosen by the same App.isDebug test.
     */
    public static final String FORM_DOMAIN = App.isDebug ? "form.app-test.example" : "form.app.example";

    /**
     * These form URLs are final and built from FORM_BASE_URL, so setH5_domain never changes them.
     */
    public static final String MY_FORM =  FORM_BASE_URL + "mylist/index";  // 我的表单
    public static final String ADD_DIY_FORM =  FORM_BASE_URL + "template_list";  // DIY添加表单
    public static final String ADD_DIY_NOT_TEMPLATE_FORM =  FORM_BASE_URL + "list/index";  // DIY添加表单  无模板
    public static final String PUBLISH_ROBOT =  FORM_BASE_URL + "robot/index";  // 发布助手流程
    public static final String ORDER_DETAIL =  FORM_BASE_URL + "robot/order_detail";  // 助手订单详情
    public static final String ROBOT_COMMODITY_DETAILS =  FORM_BASE_URL + "robot/pub_detail";  // 商品未购买详情
    public static final String FORM_PREVIEW =  FORM_BASE_URL + "pre_form/index";  // 表单预览
    public static final String SHARE_FORM_PREVIEW =  FORM_BASE_URL + "public_pre_form";  // 分享表单预览

    // 表单预览
    public static String getFormPreview(int formId){
        // For example, getFormPreview(12) returns FORM_PREVIEW + "?formId=12&leftbtn=close".
        return FORM_PREVIEW + "?formId=" + formId + "&leftbtn=close";
    }

    // 分享表单预览
    public static String getShareFormView(int formId){
        return SHARE_FORM_PREVIEW + "?formId=" + formId + "&leftbtn=close";
    }

    // 发布助手  id为0时只带robot_id
    public static String getPublishRobot(int id, String robotId){
        // For example, getPublishRobot(0, "r1") gives "...robot/index?robot_id=r1", while
        // getPublishRobot(5, "r1") adds "&id=5".
        if (id == 0) {
            return PUBLISH_ROBOT + "?robot_id=" + robotId;
        }
        return PUBLISH_ROBOT + "?robot_id=" + robotId + "&id=" + id;
    }


    // 助手订单详情
    public static String getOrderDetailUrl(String orderNumber){
        return ORDER_DETAIL + "?order_number=" + orderNumber;
    }

    // 发布助手付款链接
    public static String getRobotPayUrl(String orderNumber) {
        // Built on Url.base_h5_domain rather than the changeable h5_domain, so the pay links keep
        // the startup domain after setH5_domain.
        return Url.base_h5_domain + "include/ajax.php?service=member&action=robotOrderPay&paytype=wxpay" + "&ordernum=" + orderNumber + "&check=1";
    }

    // 智配助手商品详情
    public static String getRobotCommodityDetails(String id){
        return ROBOT_COMMODITY_DETAILS + "?id=" + id;
    }

    // 助手付款链接
    public static String getAssistantPayUrl(String amount, String interactionId, String toUser){
        // replaceAll takes a regex and strips every ".0", so "1001.0" becomes "1001". A null
        // toUser throws NullPointerException here.
        toUser = toUser.replaceAll("\\.0", "");
        return Url.base_h5_domain + "include/ajax.php?service=member&action=assistantPay&paytype=wxpay" + "&amount=" + amount + "&interaction_id=" + interactionId + "&to_user=" + toUser;
    }


}
