package com.priviren.aimcore;

//该类是一个参数集合类
//是创建群组时提供的参数类
public class DTGroupOptions {
    //拉入组时，对方无需确认就加入组
    public boolean inviteNeedConfirm = false;
    //公开群，可以申请直接申请，由群主或者管理员处理
    public DTConstant.GroupMode groupMode = DTConstant.GroupMode.GroupModePublicJoinNeedApproval;
    //    群最大人数
    public int maxCount = 200;

}
