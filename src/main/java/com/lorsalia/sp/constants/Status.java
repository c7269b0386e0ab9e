/*
 * Groups integer codes into nested holder classes, one for each kind of status: login method,
 * friend-removal action, friendship state, how a friend was added, and message command type.
 * Callers compare values against these fields. The fields are public static and not final, so any
 * code can reassign them at runtime.
 */
package com.lorsalia.sp.constants;

/**
 *  各种状态
 */
public class Status {

    public static class  LOGIN_TYPE{

        public static int PROVING_CODE_LOGIN = 0;//验证码登录

        public static int PASSWORD_LOGIN = 1; //密码登录

    }

    public static class MEANS_TYPE{

        public static int DELETE_FRIEND = 0;//删除好友

        public static int ADD_BLACK = 1;//加入黑名单

    }

    public static class FriendsStatus{

        /**
         * NORMAL is the only negative friendship code, which keeps it apart from the positive
         * states 1 to 5.
         */
        public static int  NORMAL=-1;//常规

        public static int  BOTH=1;//双方都不是好友

        public static int  REFUSED=2;//已经拒绝

        public static int  BE_BLACKED=3;//被拉黑

        public static int  BLACK=4;//拉黑别人

        public static int  EACH_OTHER_IS_MY_FRIEND=5;//对方已经是自己好友

    }


    public static class ADDED_SOURCE{  //添加好友来源状态

        public static int PHONE = 1;

        public static int  CONTACT = 2;

        public static int  SCAN = 3;

        public static int PARALLED_ID = 4;

        public static int  AI_ADD = 5;

        public static int SEE_FRIEND_CARD = 6;

        /**
         * GROUP is declared last but holds the lowest value, so the add sources run from 0 to 6.
         */
        public static int GROUP = 0;

    }

    /**
     * The command codes are not declared in numeric order, but all seventeen values are distinct,
     * and 7 is not used. A new code must not reuse an existing value.
     */
    public static class CMD_TYPE{

       public static int FORM_MESSAGE=23;

       public static int FORM_WAS_WROTE=21;

       public static int ROBOT_CHAT=22;

       public static int QR_CODE_JOINED_GROUP = 24;

       public static int GROUP_ROBOT_RECEIVE = 25;

       /**
        * The blacklist and single-friend codes sit at 999 to 1001, well above the 0 to 25 range of
        * the ordinary commands.
        */
       public static int BLACKED = 999;

       public static int BE_BLACKED = 1000;

       public static int NOTHING_BUT_SINGLE_FRIEND = 1001;

       public static int CREATED_GROUP = 2;

       public static int INVITE_SB_TO_JOIN_GROUP = 3;

       public static int REMOVED_SB_FROM_THIS_GROUP = 4;

       public static int UPDATE_GROUP_NAME = 5;

       public static int APPROVE = 1;

       public static int ADD_FRIEND = 0;

       public static int QUIT_GROUP = 6;

       public static int APPLICATION_MESSAGE = 8;

       public static int VER_RESULT_MESSAGE = 9999;

    }


}
