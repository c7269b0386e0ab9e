/*
 * Lists error outcomes, each pairing a numeric code with a display message read through Code() and
 * Msg(). Negative codes mean the user is not logged in or another error occurred, and 0 means no
 * error. Connection, login, file, blacklist and group-membership cases use 95 to 161, and a group
 * permission failure uses 15002.
 */
package com.priviren.aimcore.constant;

/**
 * 错误内容
 */
public enum Err {

    // 账号未登录
    ACCOUNT_NO_LOGGED(-2,"用户未登录"),

    // 其他错误
    OTHER_ERROR(-1,"其他错误"),

    // 无错误
    NO_ERROR(0, ""),

    // 账户已在其他设备同步登录
    ACCOUNT_THE_OTHER_DEVICE_SYNCHRONIZATION(95, "账户已在其他设备同步"),

    // 被服务器下线
    OFF_LINE_BE_KICKED_BY_SERVER(96, "服务器操作下线"),

    // 在其他地方登陆
    OFF_LINE_BE_KICKED_BY_OTHER(97, "在其他设备登录"),

    // 重新连接中
    LINING(98, "重联中"),

    // 连接关闭
    LINE_CLOSED(99, "连接关闭"),

    // 断网的情况下
    LINE_OFF_AND_RECONNECTION(101, "网络连接不可用"),

    // 连接超时的情况下
    LINE_TIME_OUT(102, "连接超时"),

    // 登陆的时候密码或用户名不对
    EITHER_USERNAME_OR_PASSWORD_ERROR(103, "用户名或密码错误"),

    // 黑名单
    BLACKLISTED_FOR_YOU(104, "BLACKLISTED_FOR_YOU"),

    // 我被其他的人拉进黑名单
    BE_BLACKLISTED_BY_THE_OTHER_PARTY(105, "BE_BLACKLISTED_BY_THE_OTHER_PARTY"),

    // json解析错误
    SERVICE_ERROR_PLEASE_RELOAD(106, "json解析错误"),

    // 已经是好友
    WE_ALREADY_HAVE_FRIENDS(107, "WE_ALREADY_HAVE_FRIENDS"),

    // 数据异常
    DATA_ABNORMAL(108, "数据异常"),

    // 非法参数
    USER_ILLEGAL_ARGUMENT(109, "非法参数"),

    // 请求超时
    TIME_OUT(110, "请求超时"),

    // 用户名已被注册
    USER_NAME_HAS_BEEN_REGISTERED(111, "用户名已被注册"),

    // 发文件出现异常

    SEND_FILE_EXCEPTION(150, "文件异常"),

    // 发图片出现异常
    SEND_IMG_EXCEPTION(151, "图片异常"),

    // 选择的图片大小大于5M, 请选择重试
    SELECTED_IMAGE_OUTSIDE(152, "图片大于5M请重新选择"),
    // 文件不存在
    FILE_DOES_NOT_EXIST(153, "文件不存在"),

    // 选择的文件大小大于15M, 请选择重试
    SELECTED_FILE_OUTSIDE(154, "文件大于15M请重新选择"),

    // 从黑名单移动出现错误
    MOVE_FROM_BLACK_LIST_ERROR(155, "移除黑名单失败"),

    // 添加到黑名单出现异常
    ADD_TO_BLACK_LIST_ERROR(156, "加入黑名单失败"),

    // 对方已不是您的好友
    THE_OTHER_YOUR_FRIEND(157, "THE OTHER SIDE IS NO LONGER YOUR FRIEND"),

    // 退出聊天室
    CODE_EXIT_CHAT_ROOM(158, "退出聊天室"),

    //  你已加入本群
    YOU_HAVE_JOINED_THE_GROUP(159, "你已加入本群"),

    //  该群不存在
    GROUP_DOES_NOT_EXIST(160, "该群不存在"),

    //   该用户不存在
    GROUP_USER_NOT_EXIST(161,"该用户不存在"),

    /**
     * Uses 112, which sits between the 111 and 150 entries declared earlier.
     */
    APPID_IS_ERROR(112, "appid错误"),

    /**
     * Shares code 159 with YOU_HAVE_JOINED_THE_GROUP, so the number alone cannot tell the two
     * constants apart. Compare the constants themselves, not their codes.
     */
    THREAD_ERROR(159, "线程错误"),

    /**
     * Shares code 160 with GROUP_DOES_NOT_EXIST, so it has the same ambiguity as the entry above.
     */
    FETCH_TOKEN_FAILED(160, "获取token失败"),

    // 关于群的错误 -----------------------------------------------------

    // 权限不足
    AUTHORITY_ERROR(15002, "Group insufficient permissions"), ;

    // 错误代码
    private int code;

    // 错误提示
    private String msg;

    /**
     * Enum constructors run once per constant at class initialization. The stored code and message
     * are not changed afterwards by any shown method.
     */
    Err(int code, String msg) {
        this.code = code;
        this.msg = msg;

    }

    /**
     * Returns the number given at declaration. For example, LINE_TIME_OUT.Code() yields 102 and
     * ACCOUNT_NO_LOGGED.Code() yields -2.
     */
    public int Code() {
        return code;
    }

    /**
     * Returns the declared message as written. Some constants carry Chinese text, while others,
     * such as BLACKLISTED_FOR_YOU, repeat their own name.
     */
    public String Msg() {
        return msg;
    }
}
