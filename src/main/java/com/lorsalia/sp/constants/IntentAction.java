/*
 * Collects the codes and keys that pages pass between each other. These are action values put in a
 * Bundle, result, request and permission codes, list-click codes, string markers, broadcast action
 * names and keys for locally cached data. The integers fall into blocks by purpose: page actions
 * and settings in 3100–3143, list clicks in 3200s, and requests in 3300s. This gives each group
 * its own range.
 */
package com.lorsalia.sp.constants;

/**
 * 页面跳转的 action、请求码、广播 action 和缓存 key。
 * 整型值互不相同，且不超过 16 位（可作 startActivityForResult / 权限请求码），也不会与列表位置混淆。
 */
public class IntentAction {

    /* ---------- 页面 action（Bundle 中的 "action"） ---------- */

    public static final int ACTION_REGIST_THE_LOGIN = 3101;                // 注册后登录
    /**
     * The page actions run 3101–3123 in steps of one. No constant here takes 3124–3130, so a new
     * action can be added there without reaching the settings block.
     */
    public static final int ACTION_FORGET_THE_PASSWORD = 3102;             // 忘记密码
    public static final int ACTION_THIRD_LOGIN_BIND_MOBILE = 3103;         // 第三方登录绑定手机
    public static final int ACTION_CURRENT_IS_NEW_USER = 3104;             // 新用户填写资料
    public static final int ACTION_SECURITY_USER_PHONE = 3105;             // 账号安全-手机号
    public static final int ACTION_UPDATA_BIND_PHONE_RESULT = 3106;        // 申诉提交结果
    public static final int BINDING_NEW_PHONE = 3107;                      // 绑定新手机号
    public static final int VERIFICATION_PHONE_UPDATA_PASSWORD = 3108;     // 验证手机修改密码
    public static final int ACTION_CANCELLTION_PHONE = 3109;               // 注销账号验证手机
    public static final int ACTION_PRIVACY_ACTIVITY = 3110;                // 隐私
    public static final int ACTION_CURRENCY_ACTIVITY = 3111;               // 通用
    public static final int ACTION_MY_PUBLISH_ROBOT = 3112;                // 我发布的助手
    public static final int ACTION_UNDERCARRIAGE_ROBOT = 3113;             // 已下架的助手
    public static final int ACTION_SELL_OUT_ROBOT = 3114;                  // 卖出的助手
    public static final int ACTION_BUY_ROBOT = 3115;                       // 买到的助手
    public static final int ACTION_MY_ROBOT_CARD = 3116;                   // 我的助手名片
    public static final int ACTION_MY_ROBOT_SETTING_SCENE = 3117;          // 助手设置场景
    public static final int ACTION_SEARCH_APP_USER = 3118;                 // 搜索用户
    public static final int ACTION_SEARCH_MY_FRIEND_AND_GROUP = 3119;      // 搜索好友和群
    public static final int ACTION_GROUP_CHAT_RESULT = 3120;               // 群聊记录搜索
    public static final int ACTION_HAS_LOGGED_ELSEWHERE = 3121;            // 在别处登录
    public static final int ACTION_CLEAN_MESSAGE = 3122;                   // 清空聊天记录
    public static final int ACTION_LOCATION_CITY_ITEM = 3123;              // 城市列表点击

    // 视频自动播放设置（存储值，不能为 0）
    public static final int ACTION_MODEIL_WIFI = 3131;                     // 移动网络和 WiFi
    public static final int ACTION_ONLY_WIFI = 3132;                       // 仅 WiFi
    public static final int ACTION_CLOSE = 3133;                           // 关闭

    /* ---------- 返回码 ---------- */

    public static final int ACTION_SELECT_MY_FORM = 3141;                  // 选择了表单
    public static final int ACTION_SETTING_ASSIST_EXIT = 3142;             // 退出设置个人助手
    public static final int ACTION_SETTING_ROBOT_SUCCESS = 3143;           // 个人助手设置成功

    /* ---------- 列表点击 ---------- */

    public static final int CHAT_FILE_CLICK = 3201;
    public static final int CODE_GROUP_ADD_MEMBER = 3202;
    public static final int CODE_GROUP_REMOVE_MEMBER = 3203;
    public static final int CODE_GROUP_MEMBERS_ITEM = 3204;

    /* ---------- 请求码（权限、页面结果、对话框） ---------- */

    public static final int REQUEST_CAMERA = 3301;
    public static final int REQUEST_RECORD_AUDIO = 3302;
    public static final int REQUEST_RECORD_VIDEO = 3303;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 3304;
    public static final int REQUEST_ONLY_WRITE_EXTERNAL_STORAGE = 3305;
    public static final int REQUEST_LOCATION = 3306;
    public static final int REQUEST_CONTACTS = 3307;
    public static final int REQUEST_PHOTO = 3308;
    public static final int REQUEST_PERMISSION_APPLY = 3309;
    public static final int REQUEST_FRONT_OF_CERTIFICATE = 3310;           // 身份证正面
    public static final int REQUEST_BACK_OF_CERTIFICATE = 3311;            // 身份证反面
    public static final int ACTION_REPORT_PHONT_RESULT = 3312;             // 举报选图

    /**
     * Request codes for pages that return a result run from 3321.
     */
    public static final int REQUEST_MY_FORM = 3321;
    public static final int REQUEST_SEARCH = 3322;
    public static final int REQUEST_SELECT_ADDRESS = 3323;
    public static final int REQUEST_LOCATION_SEARCH = 3324;
    public static final int REQUEST_ONE_MEMBER_BE_SELECTED = 3325;
    public static final int REQUEST_REFRESH_TRANSMIT_USERS = 3326;
    public static final int REQUEST_INTO_SKIP = 3327;

    /**
     * Dialog request codes run 3341–3355, each distinct, so one callback can tell which dialog
     * answered.
     */
    public static final int REQUEST_DIALOG_DELETE = 3341;
    public static final int REQUEST_DIALOG_MOBILE_ALBUM = 3342;
    public static final int REQUEST_DIALOG_NOTIFY_PERMISSION = 3343;
    public static final int REQUEST_DIALOG_RESNED = 3344;
    public static final int REQUEST_DIALOG_SETTING_ASSIST = 3345;
    public static final int REQUEST_DIALOG_SHARE = 3346;
    public static final int REQUEST_DIALOG_TRANSMIT = 3347;
    public static final int REQUEST_DIALOG_WITHDRAW = 3348;
    public static final int REQUEST_DELETE_CONTENT = 3349;
    public static final int REQUEST_IS_SAVE_CONTENT = 3350;
    public static final int REQUEST_REMOVE_ADD_FRIEND = 3351;
    public static final int REQUEST_SAVE = 3352;
    public static final int REQUEST_CANCEL = 3353;
    public static final int REQUEST_QUIT = 3354;
    public static final int REQUEST_UPDATE_VERSION = 3355;

    // 回答中的应用
    public static final int REQUEST_RECEIVABLES_APPLICATION = 3361;        // 收款
    public static final int REQUEST_ADD_FRIEND_APPLICATION = 3362;         // 添加好友
    public static final int REQUEST_TELEPHONE_APPLICATION = 3363;          // 打电话

    /* ---------- 字符串标记 ---------- */

    public static final String ACTION_BINDING_WECHAT = "ACTION_BINDING_WECHAT";
    public static final String ACTION_BINDING_QQ = "ACTION_BINDING_QQ";
    public static final String ACTION_UNBINDING_WECHAT = "ACTION_UNBINDING_WECHAT";
    public static final String ACTION_UNBINDING_QQ = "ACTION_UNBINDING_QQ";

    public static final String TOKEN_SEND_CODE = "TOKEN_SEND_CODE";
    public static final String UPDATA_NEWMOBILE_BIND = "UPDATA_NEWMOBILE_BIND";
    public static final String UPDATA_PASSWORD_CHECK_CODE = "UPDATA_PASSWORD_CHECK_CODE";
    public static final String SUBMIT_CANCELLTION = "SUBMIT_CANCELLTION";

    /* ---------- 广播 action ---------- */

    public static final String CAST_MSG_WITHDREW_HANDLE = "com.lorsalia.sp.CAST_MSG_WITHDREW_HANDLE";
    public static final String ACTION_CLEAR_MESSAGE = "com.lorsalia.sp.ACTION_CLEAR_MESSAGE";
    public static final String ACTION_REFRESH_GROUP_INFO = "com.lorsalia.sp.ACTION_REFRESH_GROUP_INFO";
    public static final String ACTION_REFRESH_GROUP_LIST = "com.lorsalia.sp.ACTION_REFRESH_GROUP_LIST";
    public static final String ACTION_REFRESH_GROUP_MEMBER_PAGE_DATA = "com.lorsalia.sp.ACTION_REFRESH_GROUP_MEMBER_PAGE_DATA";
    public static final String ACTION_REFRESH_MY_STATUS_FOR_GROUP = "com.lorsalia.sp.ACTION_REFRESH_MY_STATUS_FOR_GROUP";
    public static final String ACTION_YOU_HAD_BEEN_REMOVED_FROM_THE_GROUP = "com.lorsalia.sp.ACTION_YOU_HAD_BEEN_REMOVED_FROM_THE_GROUP";

    /* ---------- 本地数据库缓存 key ---------- */

    public static final String SQL_CACHE_KEY_USER_INFO = "SQL_CACHE_KEY_USER_INFO";
    public static final String KEY_SQL_MEMBER_INFO = "KEY_SQL_MEMBER_INFO";
    public static final String KEY_SQL_CLASSIFY_BUTTON = "KEY_SQL_CLASSIFY_BUTTON";
    public static final String KEY_SQL_CTIY_STATION_INFO = "KEY_SQL_CTIY_STATION_INFO";
    public static final String KEY_SQL_DISCOVERY_BANNER_INFO = "KEY_SQL_DISCOVERY_BANNER_INFO";
    public static final String KEY_SQL_SERVICE_REMIND_IS_MIANDARAO = "KEY_SQL_SERVICE_REMIND_IS_MIANDARAO";
}
