/*
 * Shared constants for the chat library. String keys hold their own names as values. One enum
 * lists the group join modes. Nested classes hold int codes for chat type, message type, send
 * direction, message state and blacklist relation, and string names for member roles. All of them
 * are plain static fields, so int codes are compared with == and role names with equals.
 */
package com.priviren.aimcore;

public class DTConstant {
    /**
     * Each key's value is its own camelCase name, for example MESSAGE_PREVIEW is "messagePreview".
     */
    public static String LOGO = "logo";
    public static String PROFILE = "profile";
    public static String ID = "id";
    public static String NAME = "name";
    public static String DETAILS = "details";
    public static String MESSAGE_PREVIEW = "messagePreview";

    /**
     * DTGroupOptions starts with GroupModePublicJoinNeedApproval unless the caller sets another
     * mode.
     */
    public static enum GroupMode {
        GroupModePrivateOwnerAndAdminInvite,//私有群主和管理员可以邀请人，被邀请人不需要同意直接加入群，群主可以修改组模式为公开
        GroupModePrivateMemberCanInvite,//私有组员可以邀请人，被邀请人不需要同意直接加入群，群主可以修改组模式为公开
        GroupModePublicJoinNeedApproval,//公开群，可以申请直接申请，由群主或者管理员处理
        GroupModePublicOpenJoin//公开群，大家可以邀请人直接加入。

    }

    /**
     * These codes match the values 1, 2 and 3 documented on DTConversation.getChatType.
     */
    public static class ChatType {
        public static int GROUP = 1;
        public static int SINGLE = 2;
        public static int CHAT_ROOM = 3;
    }

    /**
     * DTConversation.searchMessageByMessageType takes one of these codes to filter a
     * conversation's messages.
     */
    public static class MessageType {
        public static int TXT = 1;
        public static int IMG = 2;
        public static int VOICE = 3;
        //Document 包含 ppt, xls, doc, pdf
        public static int DOCUMENT = 4;
        public static int VIDEO = 5;
        public static int LOCATION = 6;
        public static int CMD = 7;
        //服务端通知类型
        public static int NOTICE = 8;
    }

    /**
     * Marks whether a message went out from this user (1) or came in (2).
     */
    public static class Direct {
        public static int SEND = 1;
        public static int RECEIVE = 2;
    }

    /**
     * NONE (-1) means no state is set; the rest run from 1 to 9, but 9 is declared before 8, so
     * match codes by name and not by their order here.
     */
    public static class MessageState {
        public static int NONE = -1;

        //    消息发送服务器成功
        public static int SENT = 1;
        //    消息发送中
        public static int SENDING = 2;
        //    消息发送失败
        public static int SEND_ERROR = 3;
        //    消息对方已经接收（针对单人聊天）
        public static int DELIVERY = 4;
        //    消息已读（对方已读）
        public static int READ = 5;
        //    自己已经撤回
        public static int MYSELF_WITHDRAW = 6;
//    对方和被撤回
        public static int NEITHER_WITHDRAW = 7;
//    已经被加入群聊
        public static int ADDED_GROUP = 9;
//    已经成为好友
        public static int ADDED_FRIENDS = 8;
    }

    /**
     * NONE (-1) means there is no blacklist between the two users; BOTH (3) covers the case where
     * each has blocked the other.
     */
    public static class UserShip {
        public static int NONE = -1;
        //被别人拉黑
        public static int BLACK_LIST_BE_MYSELF = 1;
        //拉黑别人
        public static int BLACK_LIST_AT_OTHER = 2;
        //双方互相拉黑
        public static int BOTH = 3;

    }

    /**
     * DTMember's authority field holds one of these three strings.
     */
    public static class Authority {
        public static String MEMBER = "member";
        public static String ADMIN = "admin";
        public static String OWNER = "owner";
    }

}
