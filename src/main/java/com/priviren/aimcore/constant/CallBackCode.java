package com.priviren.aimcore.constant;

/**
 * 底层回调 , 作用于此 aim包
 */
public class CallBackCode {

    // 断开了
    public final static int CODE_DIS_CONNECT = 5553;

    // 查询会话列表
    public final static int CODE_SEARCH_CHAT_LIST = 5558;

    // 好友列表
    public final static int CODE_FRIENDS_LIST = 5554;

    // 发送信息
    public final static int CODE_SEND_MESSAGE = 5555;

    // 注册
    public final static int CODE_REGISTER = 5556;

    // 加好友
    public final static int CODE_ADD_FRIEND = 5557;

    // 删好友
    public final static int CODE_DEL_FRIEND = 5559;

    // 用户查询
    public final static int CODE_SEARCH_USER_BY_SERVICE = 5560;

    // 登陆
    public final static int CODE_LOGIN = 5561;

    // 查询用户聊天内容
    public final static int CODE_SEARCH_CHAT_MSG_WITH_USERNAME = 5562;

    // 个人信息
    public final static int CODE_PERSON_INFO = 5563;

    // 修改密码
    public final static int CODE_MODIFY_PASSWORD = 5564;

    // 退出登录
    public final static int CODE_EXIT_LOGIN = 5565;

    // 同意添加好友申请
    public final static int CODE_AGREE_FRIEND_APPLY = 5566;

    //  拒绝添加好友申请
    public final static int CODE_REFUSE_FRIEND_APPLY = 5567;

    //  根据时间查询
    public final static int CODE_SEARCH_CHAT_HISTORY_BY_DATE = 5568;

    //  根据内容查询
    public final static int CODE_SEARCH_CHAT_HISTORY_BY_WORD = 5569;

    //  修改昵称
    public final static int CODE_MODIFY_NICKNAME = 5570;

    //  创建群聊
    public final static int CODE_CREATE_GROUP = 5571;

    //  获取群组成员列表
    public final static int CODE_GET_GROUP_MEMBERS_LIST = 5575;

    //  清空所有聊天记录
    public final static int CODE_CLEAR_CHAT_LIST = 5576;

    //  清空某个聊天记录
    public final static int CODE_CLEAR_CHAT_HISTORY = 5577;

    //  群主删除群聊
    public final static int CODE_OWNER_DELETE_GROUP = 5578;

    //  邀请好友
    public final static int CODE_INVITE_FRIENDS = 5579;

    //  退出群组
    public final static int CODE_BACK_GROUP = 5580;

    //  踢出群组
    public final static int CODE_KICK_GROUP = 5581;

    //  加入黑名单
    public final static int ADD_TO_BLACKLIST = 5582;

    //  获取黑名单列表
    public final static int GET_BLACK_LIST = 5583;

    // 移出黑名单
    public final static int MOVE_FROM_BLACK_LIST = 5584;

    //  创建聊天房间
    public final static int CODE_CREATE_CHAT_ROOM = 5585;

    //  获取聊天室列表
    public final static int CODE_GET_CHATROOM_LIST = 5586;

    //  查找公开群
    public final static int CODE_SEARCH_CHAT_ROOM = 5588;

    // 解散群聊
    public final static int CODE_DISSOLVE_CHAT_ROOM = 5589;

    // 群名改变
    public final static int CODE_CHANGE_CHAT_ROOM_NAME = 5590;

    // 群描述改变
    public final static int CODE_CHANGE_CHAT_ROOM_DESC = 5591;

    // 获取聊天室成员列表
    public final static int CODE_GET_CHAT_ROOM_MEMBERS = 5593;

    // 退出聊天室
    public final static int CODE_EXIT_CHAT_ROOM = 5594;

    // 获取聊天室内管理员列表
    public final static int CODE_GET_CHAT_ROOM_ADMIN_LIST = 5595;

    // 移除聊天室成员
    public final static int CODE_REMOVE_CHAT_ROOM_MEMBERS = 5596;

    //  获取聊天室属性信息
    public final static int CODE_GET_ATTRIBUTE_CHAT_ROOM = 5597;

    // 禁言聊天室用户
    public final static int CODE_MUTE_CHAT_ROOM = 5598;

    // 解除聊天室用户禁言
    public final static int CODE_DELEGE_MUTE_CHAT_ROOM = 5599;

    // 添加管理员
    public final static int CODE_ADD_ADMIN_CHAT_ROOM = 5600;

    // 删除管理员
    public final static int CODE_DELETE_ADMIN_CHAT_ROOM = 5601;

    // 聊天室黑名单
    public final static int CODE_MOVE_BLACK_LIST_CHAT_ROOM = 5602;

    //  被踢
    public final static int BE_KICKED_OUT = 5603;

    // 解散
    public final static int DISSOLUTION = 5604;

    //  加入用户
    public final static int JOIN_ROOM_OF_USER = 5605;

    // 离开用户
    public final static int LEAVE_ROOM_OF_USER = 5606;

    // 撤回
    public final static int CODE_MESSAGE_RECALL = 5607;

    // 删除群管理员
    public final static int DELETE_GROUP_ADMIN = 5608;

    // 聊天室当前用户信息
    public final static int CODE_CHAT_ROOM_CURRENT_USER_INFO = 5587;

    // 是否激活分组
    public final static int CODE_IS_ACTIVE_GROUPING = 5609;

    // 加入群组黑名单
    public final static int ADD_TO_GROUP_BLACKLIST = 5572;

    // 获取群属性
    public final static int GET_ATTRIBUTE_FROM_GROUP = 5610;

    // 获取群成员列表
    public final static int GET_GROUPMEMBERS_INFO = 5611;

    // 增加群成员为管理员
    public final static int ADD_GROUP_ADMIN = 5573;

    // 增加群组禁言成员
    public final static int ADD_GROUP_MUTE = 5612;

    // 移除群组禁言成员
    public final static int DELETE_GROUP_MUTE = 5613;

    // 获取群组黑名单
    public final static int GET_GROUP_BLACK_LIST = 5614;

    // 移除黑名单
    public final static int REMOVE_FROM_GROUP_BLACK_LIST = 5615;

    // 获取获取公开群组列表
    public final static int CODE_GET_OPEN_GROUP_LIST = 5616;

    // 获取聊天室信息
    public final static int CODE_GET_CHAT_ROOM_INFO = 5574;

    // 获取聊天室黑名单
    public final static int CODE_GET_CHAT_ROOM_BLACK_LIST = 5617;

    // 移除聊天室黑名单成员
    public final static int CODE_REMOVE_FROM_CHAT_ROOM_BLACK_LIAT = 5618;

    // 获取聊天室禁言列表
    public final static int CODE_GET_SLIENT_LIST_FROM_CHAT_ROOM = 5619;

    //  移除聊天室禁言列表成员
    public final static int CODE_REMOVE_FROM_CHAT_ROOM_SLIENT_LIST = 5620;

    // 申请加入公开群
    public final static int CODE_APPLY_JOIN_PUBLIC_GROUP = 6511;

    // 群组分配
    public final static int CODE_GROUP_ASSIGNMENT = 6512;

    // 发布公告
    public final static int CODE_UPDATE_GROUP_POST = 6513;

    //  查询状态
    public final static int GET_SINGLE_CHAT_OTHERS_RELATIONSHIP =  6514;

    //  设置小米推送值
    public final static int CODE_XIAOMI_PUSH_MESSAGE =  6515;

    //  设置华为推送值
    public final static int CODE_HUAWEI_PUSH_MESSAGE =  6516;

    //  设置大图开关推送
    public final static int IS_BIG_OPEN_PUSH_MESSAGE =  6517;

    //  设置夜间推送值
    public final static int IS_NIGHT_OPEN_PUSH_MESSAGE =  6518;

    //  设置群推送值
    public final static int IS_GROUP_OPEN_PUSH_MESSAGE =  6519;

    //  消息两两共读
    public final static int IS_CONVERSATION_MESSAGE_READ =  6520;

    //  开启或者关闭消息电话推送
    public final static int IS_DETAILS_OPEN_PUSH =  6521;

    //清除绑定设备
    public final static int CLEAR_DETAIL_DEVICE_BINDING = 6522;


    //app是否在后台
    public final static int IS_APP_BACKSTAGE = 6523;

    // 是否屏蔽群消息
    public final static int CODE_IS_SHIELD_GROUP_MESSAGE  =  6510;
}
