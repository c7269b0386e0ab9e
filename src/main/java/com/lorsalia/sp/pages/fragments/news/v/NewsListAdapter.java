/*
 * Fills one RecyclerView of message rows. When shopChat is off, headCount() adds one leading row,
 * so each list index is shifted by that amount. onBindViewHolder sends each item by type to
 * bindNotice, bindShopChat or bindChat. Each of these fills the holder's views and returns the id
 * that the click listener will report. Preview text is built by msgText, which calls senderName to
 * look up the sender of group messages in SpDaoUtils.
 */
package com.lorsalia.sp.pages.fragments.news.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.CmdKey;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.util.List;

/**
 *@description 消息列表适配器
 * The messages tab shows the assistant row first, then the presenter's list; the shop chat list
 * (setShopChat(true)) shows its conversations only. Click ids reported to the listener:
 * R.id.ll_layout a conversation, ID_LONG_CLICK a long press on a conversation or notice,
 * ID_ASSISTANT / ID_SHOP_CHAT the two fixed entries, the tag ids the two notice rows.
 *===================================================
 */

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {

    /**
     * The listener tells rows apart only by this first itemClick argument, so these values need to
     * differ from R.id.ll_layout and from the two notice tag ids that are reported the same way.
     */
    public static final int ID_ASSISTANT = 18949650;
    public static final int ID_SHOP_CHAT = 18949651;
    public static final int ID_LONG_CLICK = 1397056325;

    /**
     * Only the notice row whose parallelId equals this reports the friend-notice tag id; every
     * other notice row reports the service-notice tag id.
     */
    private static final String FRIEND_NOTICE_ID = "friend_notice_id";
    private static final String AT_ME_TEXT = "[有人@我]";
    private static final String DRAFT_TEXT = "[草稿]";

    /**
     * Held by reference, not copied, so the caller's later edits show up on the next bind.
     */
    private List<NewsListEntity> mDataList;
    private ItemClickListener itemClickListener;
    /**
     * true in the shop chat list: no assistant row, every item is a conversation.
     */
    private boolean shopChat = false;

    /**
     * listener may be null; every click handler checks for null before calling it.
     */
    public NewsListAdapter(List<NewsListEntity> dataList, ItemClickListener listener) {
        this.mDataList = dataList;
        this.itemClickListener = listener;
    }

    /**
     * Switching the mode changes headCount(), which shifts every position by one, so the whole
     * list is rebound instead of single items.
     */
    public void setShopChat(boolean shopChat) {
        this.shopChat = shopChat;
        notifyDataSetChanged();
    }

    /* 消息页首行为助手 */
    private int headCount() {
        return shopChat ? 0 : 1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_news_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are recycled, so every field is set on each bind.
        holder.root.setOnLongClickListener(null);
        // Data index is the position minus the head row. For example, position 3 on the messages
        // tab reads mDataList index 2, and position 3 in shop chat mode reads index 3.
        if (position < headCount()) {
            bindAssistant(holder);
            return;
        }
        final NewsListEntity entity = mDataList.get(position - headCount());
        int clickId;
        // In shop chat mode the type is ignored and every item is bound as a conversation, so its
        // notice is never read.
        if (!shopChat && entity.getType() == NewsListEntity.TYPE_NOTICE) {
            clickId = bindNotice(holder, entity);
        } else if (!shopChat && entity.getType() == NewsListEntity.TYPE_SHOP_CHAT) {
            clickId = bindShopChat(holder, entity);
        } else {
            clickId = bindChat(holder, entity);
        }
        // A final copy is needed so the anonymous click listener can capture the id chosen by the
        // branches above.
        final int id = clickId;
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.itemClick(id, entity);
            }
        });
        // The shop chat row gathers several conversations and can't be deleted as one.
        if (shopChat || entity.getType() != NewsListEntity.TYPE_SHOP_CHAT) {
            holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) itemClickListener.itemClick(ID_LONG_CLICK, entity);
                    return true;
                }
            });
        }
    }

    /**
     * The assistant row has no list item. Content, time and the badge are cleared so text from a
     * recycled holder doesn't stay, and the click passes a null entity, so the listener must
     * accept null for ID_ASSISTANT.
     */
    private void bindAssistant(ViewHolder holder) {
        holder.head.setImageRes(R.mipmap.assistant_avatar);
        holder.nick.setText(UI.getString(R.string.assistant));
        holder.content.setText("");
        holder.time.setText("");
        setCount(holder, 0, false);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.itemClick(ID_ASSISTANT, null);
            }
        });
    }

    /**
     * Needs a non-null notice; setNotice sets one when it turns an item into TYPE_NOTICE. The
     * unread badge comes from the notice's own count, never shows the do-not-disturb form, and a
     * notice time of 0 or less leaves the time blank.
     */
    private int bindNotice(ViewHolder holder, NewsListEntity entity) {
        NewsNoticeEntity notice = entity.getNotice();
        holder.head.setImagesData(entity.getHeadImg());
        holder.nick.setText(entity.getNickname());
        holder.content.setText(notice.getNoticeContent() == null ? "" : notice.getNoticeContent());
        holder.time.setText(notice.getNoticeTime() > 0 ? DateUtils.longFormatTime(notice.getNoticeTime(), false) : "");
        setCount(holder, notice.getNotReadCount(), false);
        if (FRIEND_NOTICE_ID.equals(entity.getParallelId())) return R.id.tag_news_list_adapter_friend_notice_id;
        return R.id.tag_news_list_adapter_service_notice_id;
    }

    /**
     * The icon and title are fixed. The entity's conversation supplies the preview of the latest
     * shop chat, and msgText is called with group false so no sender prefix is added. With no
     * conversation or no last message, the preview and time are empty.
     */
    private int bindShopChat(ViewHolder holder, NewsListEntity entity) {
        holder.head.setImageRes(R.mipmap.robots_navbar_icon_robshop);
        holder.nick.setText(UI.getString(R.string.shop_chat));
        DTConversation conversation = entity.getConversation();
        DTMessage last = conversation == null ? null : conversation.getLastMessage();
        if (last != null) {
            // "昵称:内容" of the latest shop conversation.
            String name = StringUtil.isEmpty(conversation.getChatNickName()) ? conversation.getChatUserName() : conversation.getChatNickName();
            holder.content.setText(name + ":" + msgText(last, false));
            holder.time.setText(DateUtils.longFormatTime(last.getTimestamp(), false));
        } else {
            holder.content.setText("");
            holder.time.setText("");
        }
        setCount(holder, entity.getNotReadCount(), false);
        return ID_SHOP_CHAT;
    }

    /**
     * The sender prefix is added only for group chats (DTConstant.ChatType.GROUP). last can be
     * non-null only when conversation is non-null, so conversation.getChatType() is reached only
     * with a conversation present.
     */
    private int bindChat(ViewHolder holder, NewsListEntity entity) {
        holder.head.setImagesData(entity.getHeadImg());
        holder.nick.setText(entity.getNickname());
        DTConversation conversation = entity.getConversation();
        DTMessage last = conversation == null ? null : conversation.getLastMessage();
        String text = last == null ? "" : msgText(last, conversation.getChatType() == DTConstant.ChatType.GROUP);
        // @我 comes before the draft, the draft before the last message.
        if (entity.isAtMe()) {
            // Here the @ marker keeps the message text, e.g. "[有人@我]Tom:hi". A draft instead
            // replaces the message, e.g. draft "ok" shows "[草稿]ok". The time still comes from the
            // last message.
            text = AT_ME_TEXT + text;
        } else if (!StringUtil.isEmpty(entity.getDraft())) {
            text = DRAFT_TEXT + entity.getDraft();
        }
        holder.content.setText(text);
        holder.time.setText(last == null ? "" : DateUtils.longFormatTime(last.getTimestamp(), false));
        setCount(holder, entity.getNotReadCount(), entity.isNoDisturbing());
        return R.id.ll_layout;
    }

    /**
     * 未读数: hidden at 0; over 99 shows "99+"; a do-not-disturb chat shows a dot without the number.
     */
    private void setCount(ViewHolder holder, int count, boolean noDisturbing) {
        // A count of zero or less hides the badge. For example, 150 shows "99+", and 5 on a
        // do-not-disturb chat shows a visible badge with empty text.
        if (count <= 0) {
            holder.count.setVisibility(View.GONE);
            return;
        }
        holder.count.setVisibility(View.VISIBLE);
        if (noDisturbing) holder.count.setText("");
        else holder.count.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /**
     * 最后一条消息的摘要. Group messages from others get the sender's name in front.
     */
    private String msgText(DTMessage message, boolean group) {
        // Withdrawn states are checked first, so a withdrawn message never shows its content or a
        // group sender prefix.
        int state = message.getMessageState();
        if (state == DTConstant.MessageState.MYSELF_WITHDRAW) {
            return UI.getString(R.string.you_withdrew_a_message);
        }
        if (state == DTConstant.MessageState.NEITHER_WITHDRAW) {
            return UI.getString(R.string.the_other_had_withdrew_a_message);
        }
        String text;
        // Both the message type and the body class must match; otherwise the message is summarised
        // like any other by pressChatMsg. getIntegerAttribute returns -1 when cmd_type is absent.
        if (message.getMessageType() == DTConstant.MessageType.CMD && message.getMessageBody() instanceof DTCmdMessageBody) {
            DTCmdMessageBody body = (DTCmdMessageBody) message.getMessageBody();
            int cmdType = body.getIntegerAttribute("cmd_type", -1);
            // Robot and form answers read like messages; the other commands are notices.
            if (cmdType == Status.CMD_TYPE.ROBOT_CHAT || cmdType == Status.CMD_TYPE.FORM_MESSAGE
                    || cmdType == Status.CMD_TYPE.APPLICATION_MESSAGE || cmdType == Status.CMD_TYPE.VER_RESULT_MESSAGE
                    || cmdType == Status.CMD_TYPE.GROUP_ROBOT_RECEIVE) {
                text = StringUtil.pressChatMsg(message);
            } else {
                // This branch returns right away, so command notices never get a group sender
                // prefix. An empty CmdKey result falls back to the plain summary.
                String notice = CmdKey.handleCmdMsg(body);
                return StringUtil.isEmpty(notice) ? StringUtil.pressChatMsg(message) : notice;
            }
        } else {
            text = StringUtil.pressChatMsg(message);
        }
        // Only received group messages get the prefix; messages you sent show their text alone.
        if (group && message.getDirect() == DTConstant.Direct.RECEIVE) {
            text = senderName(message.getFromChatUserName()) + ":" + text;
        }
        return text;
    }

    /* 备注优先, 其次昵称, 无本地信息时为id */
    private String senderName(String parallelId) {
        // An empty sender id gives an empty name, so the preview reads ":text".
        if (StringUtil.isEmpty(parallelId)) return "";
        SpDaoUtils dao = SpDaoUtils.getInstance();
        // With no DAO instance, or no local row, the sender id itself is shown.
        ContactListEntity user = dao == null ? null : dao.queryUserInfo(parallelId);
        if (user == null) return parallelId;
        // Remarks win over the nickname; when remarks are empty the nickname is returned as
        // stored.
        return StringUtil.isEmpty(user.getRemarks()) ? user.getNickname() : user.getRemarks();
    }

    /**
     * The head row is counted even with a null or empty list, so the messages tab always shows at
     * least the assistant row.
     */
    @Override
    public int getItemCount() {
        // The caller's list is held by reference; the caller notifies after changing it.
        return (mDataList == null ? 0 : mDataList.size()) + headCount();
    }

    /**
     * root is the ll_layout view inside the item, not the item view itself, so click and
     * long-click listeners are set on that child.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View root;
        HeadImageView head;
        TextView nick;
        TextView content;
        TextView time;
        TextView count;

        ViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.ll_layout);
            head = (HeadImageView) view.findViewById(R.id.iv_head);
            nick = (TextView) view.findViewById(R.id.tv_nick);
            content = (TextView) view.findViewById(R.id.tv_content);
            time = (TextView) view.findViewById(R.id.tv_time);
            count = (TextView) view.findViewById(R.id.tv_num);
        }
    }
}
