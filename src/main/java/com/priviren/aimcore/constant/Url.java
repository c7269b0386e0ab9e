package com.priviren.aimcore.constant;

/**
 * IM 服务端地址。REST 地址都拼在 Constants.BASE_SERVER 之后；BASE_SERVER 可在启动时由 DTOptions
 * 改写，所以这些字段不是 final，refresh() 按当前的 BASE_SERVER 重新拼接（类加载时和每次连接前调用）。
 */
public class Url {

    // XMPP 域名（service name），JID 为 "用户名@SERVER_NAME"
    public static String SERVER_NAME = "openfire.app.example";

    // 获取接口token  POST {username,password,appKey}
    public static String REQUIRE_TOKEN;
    // 好友列表  GET
    public static String GET_FRIENDS_LIST;
    // 检查黑名单关系  GET ?owner=&blackName=
    public static String INSPECT_IS_BLACK_USER;
    // 创建群组  POST
    public static String CREATE_GROUP;
    // 群组操作前缀 groups/{groupId}/...
    public static String GROUPS;
    // 转让群  POST groups/{groupId}/transfer/?username=
    public static String GROUP_ASSIGNMENT;
    // 解散群  DELETE groups/{groupId}
    public static String OWNER_DELETE_GROUP;
    // 同意/拒绝群邀请  PUT groups/{groupId}/invite
    public static String BE_INVITATION_JOINED_GROUP;
    // 处理入群申请  POST groups/{groupId}/members/{name}/apply?isAgree=
    public static String APPLY_JOIN_GROUP_ACTION;
    // 搜索用户  GET ?keyword=
    public static String SEARCH_USERS;
    // 漫游消息  GET ?username=&chatType=&count=&seqId=
    public static String ROAM_MESSAGE;
    // 推送设备token  POST / DELETE
    public static String PUSH_TOKEN;
    // 推送开关  GET / PUT
    public static String PUSH_SETTING;
    // 单聊推送开关  PUT push/chats/{username}
    public static String PUSH_SINGLE_CHAT;
    // 聊天室操作前缀 chatrooms/{roomId}/...
    public static String CHAT_ROOMS;

    static {
        refresh();
    }

    /**
     * 按当前的 Constants.BASE_SERVER 重新生成全部 REST 地址。
     */
    public static synchronized void refresh() {
        String base = Constants.BASE_SERVER;
        if (base == null) {
            base = "";
        }
        if (base.length() > 0 && !base.endsWith("/")) {
            base = base + "/";
        }
        REQUIRE_TOKEN = base + "auth/token";
        GET_FRIENDS_LIST = base + "rosters";
        INSPECT_IS_BLACK_USER = base + "blacklists/check";
        CREATE_GROUP = base + "groups";
        GROUPS = base + "groups/";
        GROUP_ASSIGNMENT = GROUPS;
        OWNER_DELETE_GROUP = GROUPS;
        BE_INVITATION_JOINED_GROUP = GROUPS;
        APPLY_JOIN_GROUP_ACTION = GROUPS;
        SEARCH_USERS = base + "users/search";
        ROAM_MESSAGE = base + "messages/roam";
        PUSH_TOKEN = base + "push/token";
        PUSH_SETTING = base + "push/setting";
        PUSH_SINGLE_CHAT = base + "push/chats/";
        CHAT_ROOMS = base + "chatrooms/";
    }
}
