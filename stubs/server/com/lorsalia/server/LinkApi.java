package com.lorsalia.server;

import com.google.gson.JsonObject;

/**
 * api.app.example/user_center/v1/ 里扫码和网页要查的：名片二维码、网站用户 id 对应的用户、群邀请码
 * 状态在 Links 里（名片二维码在 Accounts，群在 Groups）
 */
public class LinkApi {

    private final State state;

    private final Links links;

    LinkApi(State state) {
        this.state = state;
        this.links = Links.of(state);
    }

    /** 登记路由（Routes 的 user_center/v1/ 段调用） */
    static void register(Router r, State state) {
        LinkApi l = new LinkApi(state);
        String part = "/user_center/v1/";
        r.add(Routes.API, "GET", part + "accounts/cms/{id}/parallel_id", l.cmsUser);
        r.add(Routes.API, "GET", part + "accounts/{qr}/qr", l.qrUser);
        r.add(Routes.API, "POST", part + "group/invite/{groupId}", l.createInvite);
        r.add(Routes.API, "GET", part + "group/invite/{code}", l.invite);
    }

    /** 网站用户 id 对应的用户: GET accounts/cms/{id}/parallel_id（不带 token），data: {parallelId} */
    final Router.Route cmsUser = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            return parallelId(links.userOfCms(q.param("id")));
        }
    };

    /** 名片二维码对应的用户: GET accounts/{qr}/qr，data: {parallelId} */
    final Router.Route qrUser = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            state.requireUser(q.authorization);
            State.User user = Accounts.of(state).byQrCode(q.param("qr"));
            return parallelId(user == null ? null : user.id);
        }
    };

    /** 群二维码的邀请码: POST group/invite/{groupId}，成员才能要，data: {inviteCode} */
    final Router.Route createInvite = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            JsonObject data = new JsonObject();
            data.addProperty("inviteCode", links.invite(q.param("groupId"), user, System.currentTimeMillis()));
            return Answer.app(data);
        }
    };

    /**
     * 扫到的群邀请码: GET group/invite/{code}
     * data: {groupId, owner, enteredGroup（自己已在群里）}；码不存在 20013，过期 20014
     */
    final Router.Route invite = new Router.Route() {
        @Override
        public Answer handle(Request q) {
            State.User user = state.requireUser(q.authorization);
            Groups.Group group = links.groupOfInvite(q.param("code"), System.currentTimeMillis());
            JsonObject data = new JsonObject();
            data.addProperty("groupId", group.id);
            data.addProperty("owner", group.owner);
            synchronized (Groups.of(state)) {
                data.addProperty("enteredGroup", group.members.containsKey(user.id));
            }
            return Answer.app(data);
        }
    };

    private Answer parallelId(String userId) {
        if (userId == null || state.user(userId) == null) {
            throw new Router.Failure(Links.NO_USER, "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("parallelId", userId);
        return Answer.app(data);
    }
}
