package com.lorsalia.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 内容库的其余状态（知识本身在 state.knowledge）：范例和各机器人删掉/用过的范例、应用、表单和填写、共享和审核、点赞
 * seed.json 的 "content": examples（知识字段）, applications（{id,name,description,identifier}，顺序是收款、添加好友、电话）,
 * systemForms（{title, remarks}）, shared（{robotId, robotName, robotIcon, praiseNum, citeNum, item}，已审核通过的共享）
 */
public class Content {

    public static class Catalogue {
        public List<JsonObject> examples = new ArrayList<>();
        public List<JsonObject> applications = new ArrayList<>();
        public List<JsonObject> systemForms = new ArrayList<>();
        public List<Shared> shared = new ArrayList<>();
    }

    public static class Shared {
        public int robotId;
        public String robotName;
        public String robotIcon;
        public int praiseNum;
        public int citeNum;
        public JsonObject item;
    }

    /** 审核状态 */
    public static final String AUDITING = "0", PASSED = "1", FAILED = "-1";

    /** 一条共享 */
    public static class Share {
        public final int shareId;
        public final int knowledgeId;
        public String auditState = AUDITING;
        public String auditTime;
        public String cause = "";
        public int citeNum;
        /** seed 里的别人的赞 */
        int seedPraise;
        /** 点了赞的用户 */
        final Set<String> praisedBy = new HashSet<>();
        /** 不是用户的私人助理时（seed 的）用这两个 */
        String robotName;
        String robotIcon;

        Share(int shareId, int knowledgeId) {
            this.shareId = shareId;
            this.knowledgeId = knowledgeId;
        }

        public int praiseNum() {
            return seedPraise + praisedBy.size();
        }
    }

    /** 一张表单；owner 为空的是系统表单 */
    public static class Form {
        public final int id;
        public final String owner;
        public String title;
        public String remarks;
        public String createdTime;
        /** 填写过的用户 */
        final Set<String> filledBy = new HashSet<>();

        Form(int id, String owner) {
            this.id = id;
            this.owner = owner;
        }

        /** 填写地址 */
        public String jump() {
            return "http://form.app.example/form/index?formId=" + id;
        }
    }

    private static final Map<State, Content> ALL = new WeakHashMap<>();

    public static synchronized Content of(State state) {
        Content content = ALL.get(state);
        if (content == null) {
            content = new Content(state);
            ALL.put(state, content);
        }
        return content;
    }

    final Catalogue catalogue;
    private final State state;
    /** robotId -> 删掉或用过的范例 id */
    private final Map<Integer, Set<Integer>> examplesGone = new HashMap<>();
    /** knowledgeId -> 共享 */
    private final Map<Integer, Share> shares = new LinkedHashMap<>();
    private final Map<Integer, Form> forms = new LinkedHashMap<>();
    private int nextShare = 1;
    private int nextForm = 1;

    private Content(State state) {
        this.state = state;
        Catalogue c = state.seed.content == null ? new Catalogue() : state.seed.content;
        this.catalogue = c;
        for (JsonObject f : c.systemForms) {
            addForm("", Knowledge.string(f, "title"), Knowledge.string(f, "remarks"));
        }
        for (Shared s : c.shared) {
            JsonObject item = state.knowledge.add(s.robotId, s.item);
            Share share = share(item.get("id").getAsInt());
            share.auditState = PASSED;
            share.seedPraise = s.praiseNum;
            share.citeNum = s.citeNum;
            share.robotName = s.robotName;
            share.robotIcon = s.robotIcon;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date());
    }

    // ---- 范例 ----

    /** 机器人还能看到的范例（id 是范例自己的） */
    public synchronized List<JsonObject> examples(int robotId) {
        Set<Integer> gone = examplesGone.get(robotId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : catalogue.examples) {
            if (gone == null || !gone.contains(e.get("id").getAsInt())) {
                JsonObject o = e.deepCopy();
                o.addProperty("robotId", robotId);
                o.addProperty("isHighFrequencyQuestion", "0");
                list.add(o);
            }
        }
        return list;
    }

    /** 删掉或用过一个范例；没有这个范例时 false */
    public synchronized boolean dropExample(int robotId, int exampleId) {
        for (JsonObject e : catalogue.examples) {
            if (e.get("id").getAsInt() == exampleId) {
                Set<Integer> gone = examplesGone.get(robotId);
                if (gone == null) {
                    gone = new HashSet<>();
                    examplesGone.put(robotId, gone);
                }
                return gone.add(exampleId);
            }
        }
        return false;
    }

    // ---- 共享 ----

    /** 新的共享（待审核） */
    public synchronized Share share(int knowledgeId) {
        Share share = new Share(nextShare++, knowledgeId);
        share.auditTime = now();
        shares.put(knowledgeId, share);
        return share;
    }

    public synchronized Share shareOf(int knowledgeId) {
        return shares.get(knowledgeId);
    }

    public synchronized Share shareById(int shareId) {
        for (Share s : shares.values()) {
            if (s.shareId == shareId) return s;
        }
        return null;
    }

    public synchronized void unshare(int knowledgeId) {
        shares.remove(knowledgeId);
    }

    /** 后台审核（测试里做审核员）：通过或驳回 */
    public synchronized void audit(int knowledgeId, boolean pass, String cause) {
        Share share = shares.get(knowledgeId);
        if (share == null) {
            throw new IllegalArgumentException("没有共享 " + knowledgeId);
        }
        share.auditState = pass ? PASSED : FAILED;
        share.cause = pass ? "" : cause;
        share.auditTime = now();
    }

    /** 审核通过的共享，新的在前 */
    public synchronized List<Share> passedShares() {
        List<Share> list = new ArrayList<>();
        for (Share s : shares.values()) {
            if (PASSED.equals(s.auditState)) list.add(0, s);
        }
        return list;
    }

    /** 点赞或取消，返回是否已赞 */
    public synchronized boolean praise(Share share, String userId) {
        if (share.praisedBy.remove(userId)) {
            return false;
        }
        share.praisedBy.add(userId);
        return true;
    }

    public synchronized boolean praised(Share share, String userId) {
        return share.praisedBy.contains(userId);
    }

    public synchronized void cited(Share share) {
        share.citeNum++;
    }

    /** 共享的机器人名和头像：用户的私人助理用它的设置 */
    public String[] robotOf(Share share, int robotId) {
        Robots.Robot robot = state.robots.get(robotId);
        if (robot != null) {
            return new String[]{robot.nickname, robot.avatarUrl};
        }
        return new String[]{share.robotName, share.robotIcon};
    }

    // ---- 表单 ----

    /** 用户做了一张表单（h5 的表单页做的事） */
    public synchronized Form addForm(String owner, String title, String remarks) {
        Form form = new Form(nextForm++, owner);
        form.title = title;
        form.remarks = remarks;
        form.createdTime = now();
        forms.put(form.id, form);
        return form;
    }

    public synchronized Form form(int id) {
        return forms.get(id);
    }

    /** type 0 用户自己的，1 系统的；新的在前 */
    public synchronized List<Form> forms(String owner, int type) {
        List<Form> list = new ArrayList<>();
        for (Form f : forms.values()) {
            if (type == 1 ? f.owner.isEmpty() : f.owner.equals(owner)) list.add(0, f);
        }
        return list;
    }

    /** 有人填了表单，返回是否第一次填 */
    public synchronized boolean fill(Form form, String userId) {
        return form.filledBy.add(userId);
    }

    public synchronized boolean filled(Form form, String userId) {
        return form.filledBy.contains(userId);
    }
}
