/*
 * Holds process-wide static state: login status, the current user's id and auth token, the chat
 * that is open, and an ordered list of live Activity instances. addAct appends pages and removeAct
 * drops them. The finish methods take the matching pages out of the list while holding its lock,
 * then call finish() on them after the lock is released. Removing a page that is already gone does
 * nothing. Lookups scan from the end, so the most recently opened instance of a class wins.
 */
package com.lorsalia.sp.constants;

import android.app.Activity;

import com.lorsalia.sp.pages.login.v.LoginActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.AssistInfoEntity;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.pages.register.v.BindMobileNumberActivity;
import com.lorsalia.sp.pages.register.v.FirstSignActivity;
import com.lorsalia.sp.pages.register.v.NewRegisterActivity;
import com.lorsalia.sp.pages.register.v.RegisterActivity;
import com.lorsalia.sp.pages.register.v.RetrievepasswordActivity;
import com.lorsalia.sp.pages.register.v.ThirdPartyLoginEntity;
import com.lorsalia.sp.pages.settingPassword.v.SettingPasswordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局缓存：登录状态、当前用户，以及已打开页面的栈（BaseActivity 创建时加入、销毁时移除）
 */
public class Cache {

    public static boolean isLogged = false;

    // 当前登录用户的 parallelId
    public static String currentUser = "";

    // "token_type access_token"，请求头 Authorization 使用
    public static String token = "";

    public static UserData userData;

    // 第三方登录返回的信息，绑定手机时使用
    public static ThirdPartyLoginEntity thirdLoginInfo;

    // 当前聊天对方的个人助手信息
    public static AssistInfoEntity otherRobotInfo;

    // 当前聊天类型 0-单聊 1-群聊
    public static int ChatState = 0;

    // 当前打开的聊天对象
    public static String currentFrom = "";

    // 当前单聊对方昵称
    public static String fromUsername = "";

    public static String currentRobotName = "";

    // 有新版本
    public static boolean isNewVersion = false;

    public static String amap_web_key = "YOUR_AMAP_WEB_KEY";

    // 客服电话，格式串与号码
    public static String service_tel = "tel:%s";

    public static String temp_service_tel_content = "010-55500000";

    /**
     * 登录流程的页面，登录成功后一起关闭
     */
    private static final Class<?>[] LOGIN_PAGES = {
            RegisterActivity.class,
            NewRegisterActivity.class,
            FirstSignActivity.class,
            BindMobileNumberActivity.class,
            RetrievepasswordActivity.class,
            LoginActivity.class,
            ProvingCodeActivity.class,
            SettingPasswordActivity.class
    };

    // 打开顺序排列，最后一个在最上层
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Null and an activity already in the list are ignored, so a page appears at most once and
     * keeps its first position.
     */
    public static void addAct(Activity activity) {
        synchronized (activities) {
            if (activity != null && !activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    /**
     * Removing an activity that is not in the list leaves the list unchanged, so a second removal
     * of the same page is harmless.
     */
    public static void removeAct(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * 从栈中移除该类最上层的一个页面（不关闭），返回它；没有时返回 null
     */
    public static Activity removeAct(Class<?> cls) {
        synchronized (activities) {
            // Class matching here and in the other lookups uses ==, so an instance of a subclass
            // of cls does not match.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity act = activities.get(i);
                if (act.getClass() == cls) {
                    activities.remove(i);
                    return act;
                }
            }
        }
        return null;
    }

    /**
     * 该类最上层的一个页面，没有时返回 null
     */
    public static Activity getAct(Class<?> cls) {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity act = activities.get(i);
                if (act.getClass() == cls) {
                    return act;
                }
            }
        }
        return null;
    }

    /**
     * Counts instances of exactly cls anywhere in the list; returns 0 when there are none.
     */
    public static int getActCount(Class<?> cls) {
        int count = 0;
        synchronized (activities) {
            for (Activity act : activities) {
                if (act.getClass() == cls) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 最上层的页面，没有时返回 null
     */
    public static Activity getLastAct() {
        synchronized (activities) {
            if (activities.isEmpty()) {
                return null;
            }
            return activities.get(activities.size() - 1);
        }
    }

    /**
     * 关闭最上层的页面
     */
    public static void finishOneLastAct() {
        Activity act;
        synchronized (activities) {
            if (activities.isEmpty()) {
                return;
            }
            // The page leaves the list under the lock but is finished outside it, so finish()
            // never runs while the list's monitor is held.
            act = activities.remove(activities.size() - 1);
        }
        act.finish();
    }

    /**
     * 关闭该类的所有页面
     */
    public static void finishActivities(Class<?> cls) {
        List<Activity> finish = new ArrayList<>();
        synchronized (activities) {
            // Walking backwards keeps the indexes of unvisited entries valid while removing. It
            // also puts the top-most page first: the stack [A1, B, A2] gives finish order A2, A1.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).getClass() == cls) {
                    finish.add(activities.remove(i));
                }
            }
        }
        for (Activity act : finish) {
            act.finish();
        }
    }

    /**
     * 关闭栈中所有页面
     */
    public static void finishAllAct() {
        List<Activity> finish;
        synchronized (activities) {
            // The list is snapshotted and cleared before any finish() runs, so it is already empty
            // while the pages close.
            finish = new ArrayList<>(activities);
            activities.clear();
        }
        // Pages are finished from the top of the stack downwards.
        for (int i = finish.size() - 1; i >= 0; i--) {
            finish.get(i).finish();
        }
    }

    /**
     * 关闭登录、注册、验证码等登录流程的页面
     */
    public static void finishLoginPages() {
        // Each class in LOGIN_PAGES is handled in turn, and every open instance of it is closed.
        for (Class<?> cls : LOGIN_PAGES) {
            finishActivities(cls);
        }
    }

    /**
     * 关闭该类最上层页面之后打开的所有页面，withSelf 为 true 时连它一起关闭
     */
    public static void finishOnesAfterActies(Class<?> cls, boolean withSelf) {
        List<Activity> finish = new ArrayList<>();
        synchronized (activities) {
            int index = -1;
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).getClass() == cls) {
                    index = i;
                    break;
                }
            }
            // If no instance of cls is open, nothing is finished, including pages above it.
            if (index < 0) {
                return;
            }
            // With stack [A, B, C, D] and cls B at index 1, withSelf false gives from 2, so D then
            // C are finished; withSelf true gives from 1, so B is finished as well.
            int from = withSelf ? index : index + 1;
            while (activities.size() > from) {
                finish.add(activities.remove(activities.size() - 1));
            }
        }
        for (Activity act : finish) {
            act.finish();
        }
    }
}
