/*
 * Defines the attribute keys that command messages carry and turns one such message into a single
 * line of notice text. handleCmdMsg reads cmd_type and picks a text for each type. Every person it
 * names goes through userName, which may read the local contact table. Member lists arrive as two
 * "、"-separated strings, one of ids and one of nicknames, paired by position.
 */
package com.lorsalia.sp.constants;

import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.priviren.aimcore.chat.DTCmdMessageBody;

import org.json.JSONObject;

/**
 * 命令消息的 key，以及把命令消息转成一行提示文字
 */
public class CmdKey {

    public static final String CMD_TYPE = "cmd_type";
    public static final String USERNAME = "username";       // 发送者 parallelId
    public static final String NICKNAME = "nickname";       // 发送者昵称
    public static final String MEMBERS = "members";         // 被操作成员 parallelId，"、" 分隔
    public static final String MEMBER_NICK = "member_nick"; // 被操作成员昵称，"、" 分隔
    public static final String NEW_GROUP_NAME = "newgroupname";
    public static final String INVITE_USER = "inviteUser";  // 分享群二维码的人
    public static final String CONTENT = "content";
    public static final String TEXT = "text";

    private static final String SEPARATOR = "、";

    /**
     * 命令消息对应的提示文字；机器人、表单、应用等以气泡显示的类型和未知类型返回 ""
     */
    public static String handleCmdMsg(DTCmdMessageBody body) {
        if (body == null) {
            return "";
        }
        // A missing cmd_type reads as -1.
        int type = body.getIntegerAttribute(CMD_TYPE, -1);
        // The operator is resolved before the type is checked, so the name lookup, and possibly a
        // database query, runs even for types whose text names nobody.
        String operator = operatorName(body);

        if (type == Status.CMD_TYPE.ADD_FRIEND) {
            return String.format(UI.getString(R.string.x_has_requested_you_friend), operator);
        } else if (type == Status.CMD_TYPE.APPROVE) {
            return UI.getString(R.string.we_already_have_friends);
        } else if (type == Status.CMD_TYPE.CREATED_GROUP
                || type == Status.CMD_TYPE.INVITE_SB_TO_JOIN_GROUP) {
            return String.format("%s邀请%s加入了群聊", operator, memberNames(body));
        } else if (type == Status.CMD_TYPE.REMOVED_SB_FROM_THIS_GROUP) {
            // When the current user is among the removed members, the notice addresses them
            // directly instead of listing names.
            if (isMember(body, Cache.currentUser)) {
                return UI.getString(R.string.you_were_removed_from_the_group);
            }
            return String.format("%s将%s移出了群聊", operator, memberNames(body));
        } else if (type == Status.CMD_TYPE.UPDATE_GROUP_NAME) {
            // A missing new group name yields empty quotes.
            return String.format("%s修改群名为“%s”", operator, body.getStringAttribute(NEW_GROUP_NAME, ""));
        } else if (type == Status.CMD_TYPE.QUIT_GROUP) {
            return String.format("%s退出了群聊", operator);
        } else if (type == Status.CMD_TYPE.QR_CODE_JOINED_GROUP) {
            String inviter = body.getStringAttribute(INVITE_USER, "");
            if (StringUtil.isEmpty(inviter)) {
                return String.format("%s通过扫描二维码加入了群聊", operator);
            }
            // The inviter comes with no nickname attribute, so its name falls back to the local
            // contact record or the raw id.
            return String.format("%s通过扫描%s分享的二维码加入了群聊", operator, userName(inviter, ""));
        } else if (type == Status.CMD_TYPE.BLACKED) {
            return "你已将对方加入黑名单，消息未发出";
        } else if (type == Status.CMD_TYPE.BE_BLACKED) {
            return "消息已发出，但被对方拒收了";
        } else if (type == Status.CMD_TYPE.NOTHING_BUT_SINGLE_FRIEND) {
            return "你们还不是好友，请先添加对方为好友";
        } else if (type == Status.CMD_TYPE.FORM_WAS_WROTE) {
            return formContent(body, operator);
        }
        return "";
    }

    /**
     * 表单通知：优先用 content，其次 text（可为带 content 的 JSON）
     */
    private static String formContent(DTCmdMessageBody body, String operator) {
        String content = body.getStringAttribute(CONTENT, "");
        if (!StringUtil.isEmpty(content)) {
            return content;
        }
        String text = body.getStringAttribute(TEXT, "");
        if (!StringUtil.isEmpty(text)) {
            try {
                // optString returns the whole text when the parsed JSON lacks "content". Text that
                // is not JSON makes the constructor throw and also returns the whole text. For
                // example, {"content":"已提交"} gives 已提交, while abc gives abc.
                return new JSONObject(text).optString(CONTENT, text);
            } catch (Exception e) {
                return text;
            }
        }
        return String.format("%s填写了表单", operator);
    }

    /**
     * 发送者名字：自己显示"你"，否则昵称，再否则本地备注/昵称，最后 parallelId
     */
    private static String operatorName(DTCmdMessageBody body) {
        String username = body.getStringAttribute(USERNAME, "");
        return userName(username, body.getStringAttribute(NICKNAME, ""));
    }

    private static String userName(String parallelId, String nickname) {
        if (!StringUtil.isEmpty(parallelId) && parallelId.equals(Cache.currentUser)) {
            return "你";
        }
        if (!StringUtil.isEmpty(nickname)) {
            return nickname;
        }
        // The local database is consulted only for a non-empty id.
        SpDaoUtils dao = StringUtil.isEmpty(parallelId) ? null : SpDaoUtils.getInstance();
        if (dao != null) {
            ContactListEntity user = dao.queryUserInfo(parallelId);
            if (user != null) {
                // The remark or nickname from the contact record is used only if it is non-empty;
                // otherwise the raw id is returned.
                String name = UI.getNickName(user.getRemarks(), user.getNickname());
                if (!StringUtil.isEmpty(name)) {
                    return name;
                }
            }
        }
        return parallelId == null ? "" : parallelId;
    }

    /**
     * 被操作成员的名字，自己显示为"你"
     */
    private static String memberNames(DTCmdMessageBody body) {
        // For example, members "u1、u2" with member_nick "甲" gives 甲 for u1 and, for u2, its
        // contact name or its id, joined as "甲、…". An id equal to the current user becomes 你
        // regardless of its nickname.
        String[] ids = body.getStringAttribute(MEMBERS, "").split(SEPARATOR);
        String[] nicks = body.getStringAttribute(MEMBER_NICK, "").split(SEPARATOR);
        StringBuilder builder = new StringBuilder();
        // Using the longer of the two arrays means extra ids or extra nicknames still count, each
        // paired with "".
        int count = Math.max(ids.length, nicks.length);
        for (int i = 0; i < count; i++) {
            String id = i < ids.length ? ids[i] : "";
            String nick = i < nicks.length ? nicks[i] : "";
            String name = userName(id, nick);
            // Entries that resolve to an empty name are dropped, so no doubled separators appear.
            if (StringUtil.isEmpty(name)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(name);
        }
        return builder.toString();
    }

    private static boolean isMember(DTCmdMessageBody body, String parallelId) {
        // An empty id is never treated as a member.
        if (StringUtil.isEmpty(parallelId)) {
            return false;
        }
        // Matching is exact against each separated id, so a partial or differently spaced id does
        // not match.
        for (String id : body.getStringAttribute(MEMBERS, "").split(SEPARATOR)) {
            if (parallelId.equals(id)) {
                return true;
            }
        }
        return false;
    }
}
