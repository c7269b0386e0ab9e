package com.lorsalia.server;

/**
 * 路由表：app 和 IM SDK 的每个请求在这里登记一行（主机, 方法, 路径, 处理者）
 * 新接口加在对应的段里，处理者放在按路径前缀分的类里（CmsApi = cms/v1/ ...）
 */
public final class Routes {

    /** app 接口 (Url.BASE_SERVER) */
    public static final String API = "api.app.example";

    /** IM SDK 的 REST (Url.IM_URL)，直接访问 127.0.0.1 时也算这个主机 */
    public static final String IM = "im.chat.example";

    /** h5 域名和版本配置 (Url.base_h5_domain) */
    public static final String WWW = "www.app.example";

    /** 图片 (Url.QINIU_IMAGE_BASE) */
    public static final String PICTURE = "picture.app.example";

    /** h5 页面的主机 (h5Url 里的) */
    static final String[] PAGE_HOSTS = {
            WWW, "form.app.example", "form.app-test.example", "u.app.example", "u.app-debug.example"
    };

    private Routes() {
    }

    static void register(Router r, State state) {
        r.imHost(IM);
        // IM SDK 的 REST 基址 (aimcore Constants.BASE_SERVER) 启动时指向 http://127.0.0.1:端口/api/v1/
        r.alias("127.0.0.1", IM);
        r.alias("localhost", IM);

        Pages pages = new Pages(state);
        CmsApi cms = new CmsApi(state);

        // ---- 版本配置 (Url.CHECK_VERSION) ----
        r.add(WWW, "GET", "/api/appConfig.json", pages.versionConfig);

        // ---- api.app.example/cms/v1/ ----
        r.add(API, "GET", "/cms/v1/adv_list", cms.bannerList);
        r.add(API, "GET", "/cms/v1/site_module/home", cms.homeModules);
        r.add(API, "GET", "/cms/v1/site_module/list", cms.allModules);
        r.add(API, "POST", "/cms/v1/site_module", cms.saveModules);

        // ---- api.app.example/api_auth/v1/ ----
        AuthApi.register(r, state);

        // ---- api.app.example/user_center/v1/ ----
        AccountApi.register(r, state);
        MemberApi.register(r, state);
        LinkApi.register(r, state);
        GroupPageApi.register(r, state);
        MainPageApi main = new MainPageApi(state);
        r.add(API, "GET", "/user_center/v1/accounts/refer_friend", main.referFriend);
        FriendApi.register(r, state); // 好友、名片、黑名单（和 cms 的 visiting_card）
        AddressApi.register(r, state); // 收货地址和地区
        Reports.register(r, state); // 举报类型和提交

        // ---- api.app.example/search/v1/ ----

        // ---- api.app.example/robot_platform/v1/ ----
        r.add(API, "GET", "/robot_platform/v1/robot/rank", main.robotRank);
        r.add(API, "GET", "/robot_platform/v1/form/feedback/state", main.formState);
        RobotShopApi.register(r, state);
        AssistantApi.register(r, state); // 小D、私人助理（也有 user_center、cms、search 下的几个）
        ChatApi.register(r, state); // 单聊里对方私人助理的回答和候选问题
        ContentApi.register(r, state, main); // 内容库、共享、表单（也有 search、user_center、form 主机下的几个）

        // ---- IM SDK: im.chat.example/api/v1/ ----
        ImApi im = new ImApi(state);
        r.add(IM, "POST", "/api/v1/auth/token", im.token);
        r.add(IM, "GET", "/api/v1/rosters", im.friends);
        r.add(IM, "GET", "/api/v1/blacklists/check", im.blacklistCheck);
        r.add(IM, "GET", "/api/v1/users/search", im.searchUsers);
        r.add(IM, "GET", "/api/v1/messages/roam", im.roam);
        r.add(IM, "POST", "/api/v1/push/token", im.savePushToken);
        r.add(IM, "DELETE", "/api/v1/push/token", im.clearPushToken);
        r.add(IM, "GET", "/api/v1/push/setting", im.pushSetting);
        r.add(IM, "PUT", "/api/v1/push/setting", im.savePushSetting);
        r.add(IM, "PUT", "/api/v1/push/chats/{user}", im.chatPush);
        GroupApi.register(r, state);

        // ---- 七牛: uc.qbox.me 的区域查询、上传主机的表单上传（https，经 CONNECT 端口） ----
        Qiniu.register(r, state);

        // ---- 图片和 h5 页面：匹配所有路径，放最后 ----
        r.add(PICTURE, "GET", "/**", pages.picture);
        for (String host : PAGE_HOSTS) {
            r.add(host, "GET", "/**", pages.page);
        }
    }
}
