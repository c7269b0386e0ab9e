package com.lorsalia.server;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 会员的状态：每个用户的成长值、各种积分、成长值和积分记录、任务的领取和奖励、做过的事（签到、设置头像…）
 * 目录（等级、权益、积分种类、任务）在 seed.json 的 "member" 里
 * 等级按成长值算：达到某级的 growth 即为该级；升级时记一条 type 1 的成长值记录
 */
public class Members {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 领取就算完成一次的事：签到 */
    public static final String SIGN_IN = "SIGN_IN";

    /** 任务状态，同 app 的 MemberTaskEntity */
    public static final int NOT_CLAIMED = -1, NOT_FINISHED = 0, NOT_REWARDED = 1, FINISHED = 2;

    /** 每个服务器状态一份 */
    private static final Map<State, Members> ALL = new WeakHashMap<>();

    public static synchronized Members of(State state) {
        Members members = ALL.get(state);
        if (members == null) {
            members = new Members(state.seed.member == null ? new Catalogue() : state.seed.member);
            ALL.put(state, members);
        }
        return members;
    }

    // ---- 目录 ----

    public static class Catalogue {
        public List<Level> levels = new ArrayList<>();
        public List<Right> rights = new ArrayList<>();
        public List<Credit> credits = new ArrayList<>();
        public Limit growth = new Limit();
        public List<TaskKind> taskKinds = new ArrayList<>();
    }

    /** 等级：成长值达到 growth 即为该级，保级要 keep */
    public static class Level {
        public int grade;
        public String membershipName;
        public String icon;
        public String colour;
        public int growth;
        public int keep;
    }

    /** 权益：grade 及以上等级都有；receiveWay 0 为可领取 */
    public static class Right {
        public int id;
        public String name;
        public String icon;
        public String remarks;
        public int receiveWay;
        public int grade;
    }

    /** 每日、每月最多得到的量 */
    public static class Limit {
        public String name = "成长值";
        public int dayLimit;
        public int monthLimit;
    }

    /** 一种积分 */
    public static class Credit extends Limit {
        public int id;
    }

    public static class TaskKind {
        public int id;
        public String name;
        public List<Task> tasks = new ArrayList<>();
    }

    /**
     * 任务：领取后做 completion 次 action 即完成，可领奖励（membershipNum 成长值 + rewards 积分）
     * unit 周期："0" 一次，"1" 每天，"2" 每周（weekday 1-7 那天更新），"3" 每月；grade 为最低等级
     */
    public static class Task {
        public int id;
        public String name;
        public String description;
        public String icon;
        public String taskButton;
        public String taskJumpPath;
        public String action;
        public int completion;
        public int membershipNum;
        public List<Reward> rewards = new ArrayList<>();
        public int grade;
        public String unit;
        public int weekday;
    }

    public static class Reward {
        public int creditsId;
        public int num;
    }

    // ---- 用户的状态 ----

    /** 一条成长值记录，type 1 为等级变化（不显示分值） */
    public static class GrowthRecord {
        public String title;
        public String createdTime;
        public int type;
        public int value;
    }

    /** 一条积分记录，changeValue 负数为支出 */
    public static class CreditRecord {
        public String createdTime;
        public String remarks;
        public int changeValue;
    }

    private static class Claim {
        LocalDateTime at;
        boolean rewarded;
    }

    private static class Act {
        final String action;
        final LocalDateTime at;

        Act(String action, LocalDateTime at) {
            this.action = action;
            this.at = at;
        }
    }

    private static class Account {
        int growth;
        final Map<Integer, Integer> credits = new HashMap<>();
        /** 新的在前 */
        final List<GrowthRecord> growthRecords = new ArrayList<>();
        final Map<Integer, List<CreditRecord>> creditRecords = new HashMap<>();
        /** 任务 id -> 最近一次领取 */
        final Map<Integer, Claim> claims = new HashMap<>();
        final List<Act> acts = new ArrayList<>();
    }

    /** 领奖的结果：成长值和每种积分是否已到今日/本月上限 */
    public static class Award {
        public Status growthStatus;
        public List<Status> creditsStatus = new ArrayList<>();
    }

    public static class Status {
        public String name;
        public boolean dayValue;
        public boolean monthValue;
    }

    public final Catalogue catalogue;

    private final Map<String, Account> accounts = new LinkedHashMap<>();

    /** 任务周期、记录时间、上限都按这个钟 */
    private Clock clock = Clock.systemDefaultZone();

    private Members(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    /** 换一个钟（如往后拨几天） */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    private LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    public synchronized LocalDate today() {
        return now().toLocalDate();
    }

    private Account account(String userId) {
        Account account = accounts.get(userId);
        if (account == null) {
            account = new Account();
            accounts.put(userId, account);
        }
        return account;
    }

    // ---- 等级 ----

    public synchronized int growth(String userId) {
        return account(userId).growth;
    }

    public synchronized int credits(String userId, int creditsId) {
        Integer n = account(userId).credits.get(creditsId);
        return n == null ? 0 : n;
    }

    /** 成长值所在的等级 */
    public Level level(int growth) {
        Level found = null;
        for (Level level : catalogue.levels) {
            if (level.growth <= growth && (found == null || level.growth >= found.growth)) {
                found = level;
            }
        }
        if (found == null) {
            throw new Router.Failure(500, "没有会员等级");
        }
        return found;
    }

    /** 下一级，最高级时 null */
    public Level nextLevel(Level level) {
        Level next = null;
        for (Level l : catalogue.levels) {
            if (l.growth > level.growth && (next == null || l.growth < next.growth)) {
                next = l;
            }
        }
        return next;
    }

    /** 某等级享有的权益 */
    public List<Right> rights(int grade) {
        List<Right> list = new ArrayList<>();
        for (Right right : catalogue.rights) {
            if (right.grade <= grade) list.add(right);
        }
        return list;
    }

    public Credit credit(int creditsId) {
        for (Credit credit : catalogue.credits) {
            if (credit.id == creditsId) return credit;
        }
        return null;
    }

    // ---- 任务 ----

    public Task task(int taskId) {
        for (TaskKind kind : catalogue.taskKinds) {
            for (Task task : kind.tasks) {
                if (task.id == taskId) return task;
            }
        }
        return null;
    }

    /** 当前周期的开始 */
    static LocalDateTime periodStart(Task task, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        if ("1".equals(task.unit)) {
            return today.atStartOfDay();
        } else if ("2".equals(task.unit)) {
            DayOfWeek day = DayOfWeek.of(task.weekday < 1 || task.weekday > 7 ? 1 : task.weekday);
            return today.with(TemporalAdjusters.previousOrSame(day)).atStartOfDay();
        } else if ("3".equals(task.unit)) {
            return today.withDayOfMonth(1).atStartOfDay();
        }
        return LocalDateTime.MIN;
    }

    /** 当前周期的最后一秒，一次性任务为 "" */
    static String periodEnd(Task task, LocalDateTime now) {
        LocalDate today = now.toLocalDate();
        LocalDate last;
        if ("1".equals(task.unit)) {
            last = today;
        } else if ("2".equals(task.unit)) {
            last = periodStart(task, now).toLocalDate().plusDays(6);
        } else if ("3".equals(task.unit)) {
            last = today.with(TemporalAdjusters.lastDayOfMonth());
        } else {
            return "";
        }
        return LocalDateTime.of(last, LocalTime.of(23, 59, 59)).format(TIME);
    }

    /** 本周期的领取，没有时 null */
    private static Claim claim(Account account, Task task, LocalDateTime now) {
        Claim claim = account.claims.get(task.id);
        return claim != null && !claim.at.isBefore(periodStart(task, now)) ? claim : null;
    }

    private static int progress(Account account, Task task, Claim claim) {
        if (claim == null) return 0;
        int n = 0;
        for (Act act : account.acts) {
            if (act.action.equals(task.action) && !act.at.isBefore(claim.at)) n++;
        }
        return Math.min(n, task.completion);
    }

    private static int status(Account account, Task task, LocalDateTime now) {
        Claim claim = claim(account, task, now);
        if (claim == null) return NOT_CLAIMED;
        if (claim.rewarded) return FINISHED;
        return progress(account, task, claim) >= task.completion ? NOT_REWARDED : NOT_FINISHED;
    }

    public synchronized int taskStatus(String userId, int taskId) {
        Task task = task(taskId);
        return task == null ? NOT_CLAIMED : status(account(userId), task, now());
    }

    /** 任务在 app 里的样子（MemberTaskEntity.TaskListBean） */
    public synchronized Map<String, Object> taskView(String userId, Task task) {
        Account account = account(userId);
        LocalDateTime now = now();
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", task.id);
        view.put("name", task.name);
        view.put("description", task.description);
        view.put("icon", task.icon);
        view.put("endTime", periodEnd(task, now));
        view.put("taskStatus", status(account, task, now));
        view.put("taskButton", task.taskButton);
        view.put("taskProgress", String.valueOf(progress(account, task, claim(account, task, now))));
        view.put("taskCompletionNumber", String.valueOf(task.completion));
        view.put("membershipNum", task.membershipNum);
        view.put("intervalPeriod", String.valueOf(task.weekday));
        view.put("intervalPeriodUnit", task.unit);
        view.put("taskJumpPath", task.taskJumpPath);
        List<Map<String, Object>> rewards = new ArrayList<>();
        for (Reward reward : task.rewards) {
            Credit credit = credit(reward.creditsId);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("name", credit == null ? "" : credit.name);
            r.put("num", reward.num);
            rewards.add(r);
        }
        view.put("taskReward", rewards);
        return view;
    }

    /**
     * 领取任务：不存在 10001；等级不够、本周期领过 50037；签到任务领取即签到
     * @return 本周期结束时间
     */
    public synchronized String claimTask(String userId, int taskId) {
        Task task = task(taskId);
        if (task == null) {
            throw new Router.Failure(10001, "任务不存在或已失效");
        }
        Account account = account(userId);
        if (level(account.growth).grade < task.grade) {
            throw new Router.Failure(50037, "会员等级不满足 (grade not satisfied)，需要等级 " + task.grade);
        }
        LocalDateTime now = now();
        if (claim(account, task, now) != null) {
            throw new Router.Failure(50037, "本周期领取次数已达上限");
        }
        Claim claim = new Claim();
        claim.at = now;
        account.claims.put(task.id, claim);
        if (SIGN_IN.equals(task.action)) {
            account.acts.add(new Act(SIGN_IN, now));
        }
        return periodEnd(task, now);
    }

    /** 用户做了一件事（设置头像、分享…），算进已领取任务的进度 */
    public synchronized void act(String userId, String action) {
        account(userId).acts.add(new Act(action, now()));
    }

    /**
     * 领取奖励：不存在 10001，未领取或未完成、已领过 50037
     * 成长值和积分按今日、本月上限截取后加上，并记录
     */
    public synchronized Award reward(String userId, int taskId) {
        Task task = task(taskId);
        if (task == null) {
            throw new Router.Failure(10001, "任务不存在或已失效");
        }
        Account account = account(userId);
        LocalDateTime now = now();
        int status = status(account, task, now);
        if (status == FINISHED) {
            throw new Router.Failure(50037, "奖励已领取");
        } else if (status != NOT_REWARDED) {
            throw new Router.Failure(50037, "任务未完成");
        }
        claim(account, task, now).rewarded = true;

        Award award = new Award();
        int growth = Math.min(task.membershipNum, room(catalogue.growth, gainedGrowth(account, now)));
        addGrowth(account, task.name, growth, now);
        award.growthStatus = status(catalogue.growth, gainedGrowth(account, now));
        for (Reward reward : task.rewards) {
            Credit credit = credit(reward.creditsId);
            if (credit == null) continue;
            List<CreditRecord> records = creditRecords(account, credit.id);
            int n = Math.min(reward.num, room(credit, gainedCredits(records, now)));
            if (n > 0) change(account, credit.id, n, task.name, now);
            award.creditsStatus.add(status(credit, gainedCredits(records, now)));
        }
        return award;
    }

    private void addGrowth(Account account, String title, int value, LocalDateTime now) {
        if (value <= 0) return;
        Level before = level(account.growth);
        account.growth += value;
        account.growthRecords.add(0, growthRecord(title, 0, value, now));
        Level after = level(account.growth);
        if (after.grade != before.grade) {
            account.growthRecords.add(0, growthRecord("升级为" + after.membershipName, 1, 0, now));
        }
    }

    private static GrowthRecord growthRecord(String title, int type, int value, LocalDateTime now) {
        GrowthRecord record = new GrowthRecord();
        record.title = title;
        record.type = type;
        record.value = value;
        record.createdTime = now.format(TIME);
        return record;
    }

    /** 积分变动（负数为支出，不能超过余额），记一条记录 */
    public synchronized void changeCredits(String userId, int creditsId, int delta, String remarks) {
        if (credit(creditsId) == null) {
            throw new Router.Failure(404, "积分类型不存在");
        }
        Account account = account(userId);
        if (credits(userId, creditsId) + delta < 0) {
            throw new Router.Failure(50038, "积分不足");
        }
        change(account, creditsId, delta, remarks, now());
    }

    private void change(Account account, int creditsId, int delta, String remarks, LocalDateTime now) {
        Integer n = account.credits.get(creditsId);
        account.credits.put(creditsId, (n == null ? 0 : n) + delta);
        CreditRecord record = new CreditRecord();
        record.createdTime = now.format(TIME);
        record.remarks = remarks;
        record.changeValue = delta;
        creditRecords(account, creditsId).add(0, record);
    }

    private static List<CreditRecord> creditRecords(Account account, int creditsId) {
        List<CreditRecord> records = account.creditRecords.get(creditsId);
        if (records == null) {
            records = new ArrayList<>();
            account.creditRecords.put(creditsId, records);
        }
        return records;
    }

    /** 今日、本月已得到的成长值（type 0 的记录） */
    private static int[] gainedGrowth(Account account, LocalDateTime now) {
        int[] dayMonth = new int[2];
        for (GrowthRecord r : account.growthRecords) {
            if (r.type == 0) count(dayMonth, r.createdTime, r.value, now);
        }
        return dayMonth;
    }

    /** 今日、本月已得到的积分（收入记录） */
    private static int[] gainedCredits(List<CreditRecord> records, LocalDateTime now) {
        int[] dayMonth = new int[2];
        for (CreditRecord r : records) {
            if (r.changeValue > 0) count(dayMonth, r.createdTime, r.changeValue, now);
        }
        return dayMonth;
    }

    private static void count(int[] dayMonth, String time, int n, LocalDateTime now) {
        LocalDateTime t = LocalDateTime.parse(time, TIME);
        if (t.getYear() == now.getYear() && t.getMonthValue() == now.getMonthValue()) {
            dayMonth[1] += n;
            if (t.getDayOfMonth() == now.getDayOfMonth()) dayMonth[0] += n;
        }
    }

    /** 还能得到多少（上限 0 为不限） */
    private static int room(Limit limit, int[] got) {
        int room = Integer.MAX_VALUE;
        if (limit.dayLimit > 0) room = Math.min(room, limit.dayLimit - got[0]);
        if (limit.monthLimit > 0) room = Math.min(room, limit.monthLimit - got[1]);
        return Math.max(room, 0);
    }

    private static Status status(Limit limit, int[] got) {
        Status status = new Status();
        status.name = limit.name;
        status.dayValue = limit.dayLimit > 0 && got[0] >= limit.dayLimit;
        status.monthValue = limit.monthLimit > 0 && got[1] >= limit.monthLimit;
        return status;
    }

    // ---- 记录 ----

    public synchronized List<GrowthRecord> growthRecords(String userId) {
        return new ArrayList<>(account(userId).growthRecords);
    }

    /** type "1" 收入，"2" 支出，其余全部 */
    public synchronized List<CreditRecord> creditRecords(String userId, int creditsId, String type) {
        List<CreditRecord> list = new ArrayList<>();
        for (CreditRecord r : creditRecords(account(userId), creditsId)) {
            if ("1".equals(type) && r.changeValue <= 0) continue;
            if ("2".equals(type) && r.changeValue >= 0) continue;
            list.add(r);
        }
        return list;
    }
}
