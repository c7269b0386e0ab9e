package com.priviren.aimcore.constant;

/**
 * 错误码
 */
public class ErrorCode {

    /**
     * Plain int codes kept apart from the Err enum. Only -1 matches Err, where OTHER_ERROR is also
     * -1. Most values here are in the 10001–10028 range, but the blacklist, kick and group-delete
     * failures use four-digit values from 1004 to 1013.
     */
    public final static int ERROR_OTHER = -1; // 其他错误
    // 未连接或未初始化
    public final static int NOT_CONNECT_OR_NOT_INIT = 10001;
    // 用户名或密码错误
    public final static int USERNAME_OR_PASSWORD_ERROR = 10002;
    // Not found host error
    public final static int NOT_FOUND_HOST = 10003;
    // User name  has been registered
    public final static int USER_NAME_HAS_BEEN_REGISTERED = 10004;
    // User name not exist
    public final static int USER_NAME_NOT_EXIST = 10005;
    // Data error
    public final static int DATA_ERROR = 10006;
    // Is friends
    public final static int IS_FRIENDS = 10007;
    // Service control
    public final static int SERVICE_CONTROL = 10008;
    // UN_FRIEND
    public final static int UN_FRIEND = 10009;

    /** 连接超时 */
    public final static int NET_TIME_OUT = 10010;

    /** 群组列表没有拉取。 */
    public final static int GROUP_LIST_NOT_GET = 10010;

    /** 群组成员列表没有拉取。 */
    public final static int GROUP_MEMBERS_LISTS_NOT_GET = 10011;

    /** 此用户已在其他设备登录。 */
    public final static int OTHER_PERSON_LOGGED = 10025;

    /** 账户被查封。 */
    public final static int ACCOUNT_SEAL_UP = 10026;

    /** 被列入黑名单 */
    public final static int BE_BLACKLISTED_BY_THE_OTHER_PARTY = 10027;

    /** 获取黑名单列表失败 */
    public final static int GET_BLACK_LIST_ERROR = 1007;

    /** 移除黑名单失败 */
    public final static int MOVE_FROM_BLACK_LIST_ERROR = 1006;

    /** 添加黑名单失败 */
    public final static int ADD_TO_BLACK_LIST_ERROR = 1005;

    /** 踢出群聊失败 */
    public final static int OWNER_KICK_MEMBERS_ERROR = 1004;

    /** 群聊已经被注册过。 */
    public final static int GROUP_NAME_HAS_BEEN_REGISTERED = 10011;

    /** 修改群组名称/描述信息正在进行 */
    public final static int GROUP_DESC_CHANGING_ERROR = 10012;

    /** 消息发送失败 告知 原因可能是当前用户，已加入对方的黑名单。 */
    public final static int MSG_SEND_FAILED_CAUSE_BLACKLIST = 10018;

    /** 解散群聊 失败 */
    public final static int DISSOLVE_CHAT_ROOM_ERROR = 10028;

    /** 群主删除群聊 失败 */
    public final static int OWNER_DELETE_DELETE_ERROR = 1013;
}
