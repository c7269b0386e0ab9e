/*
 * Binds ChatMessageEntity rows to RecyclerView items, each holding a time label, a notice line and
 * a ChatBubbleView. Message timestamps are cached by position in timeMap: the constructor and
 * notifyData rebuild it, notifyItem refreshes it from a position onward, and binding reads it to
 * decide on the time label. Binding then shows either a notice (a handled command message, a
 * withdrawn message or the friend-added state) or the bubble. The adapter also keeps the popup a
 * bubble last reported, for getShowingView.
 */
package com.lorsalia.sp.pages.chat.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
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
import com.lorsalia.sp.views.PopWindowView;

import java.util.HashMap;
import java.util.List;

public class ChattingAdapter extends RecyclerView.Adapter<ChattingAdapter.ViewHolder> implements ChatBubbleView.MenuEnabledCallback {
    private static final String TAG = ChattingAdapter.class.getSimpleName();
    private List<ChatMessageEntity> mList;
    private int displayWidth;
    private boolean isGroupChat;
    /**
     * Position-to-timestamp cache read while binding; it goes stale if mList changes without
     * notifyData or notifyItem being called.
     */
    private HashMap<Integer, Long> timeMap;
    private ItemClickListener mListener;
    private PopWindowView showingView;
    public static String myRobotImg = "";

    public ChattingAdapter(int displayWidth, List<ChatMessageEntity> list, int type, ItemClickListener listener) {
        this.mList = list;
        this.displayWidth = displayWidth;
        // Only DTConstant.ChatType.GROUP counts as a group chat; this decides whether a
        // withdrawn-message notice names the sender.
        this.isGroupChat = type == DTConstant.ChatType.GROUP;
        this.timeMap = new HashMap<>();
        withdrawName = new HashMap<>();
        putTimeToMap();
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message, parent, false));
    }

    private void putTimeToMap() {
        timeMap.clear();
        timeMap.put(-1, 0L);
        for (int i = 0; i < mList.size(); i++) {
            timeMap.put(i, mList.get(i).getMessage().getTimestamp());
        }
    }

    void notifyData(int type) {
        if (timeMap == null) {
            timeMap = new HashMap<>();
        }
        putTimeToMap();
        notifyDataSetChanged();
    }

    /**
     * Refreshes timestamps from position to the list end but rebinds only that row; -1 and
     * out-of-range positions do nothing. With 5 rows, notifyItem(3) updates keys 3 and 4 and
     * redraws row 3.
     */
    void notifyItem(int position) {
        if (timeMap == null) {
            timeMap = new HashMap<>();
        }
        if (position < mList.size() && position != -1) {
            for (int i = position; i < mList.size(); i++) {
                timeMap.put(i, mList.get(i).getMessage().getTimestamp());
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Drops only the key for that position; later keys are not shifted. A position of -1 is
     * ignored.
     */
    void removeItem(int position) {
        if (position == -1) {
            return;
        }
        if (timeMap != null)
            timeMap.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        ChatMessageEntity msg = mList.get(position);
        UI.logE(TAG, "消息：" + msg);
        // Reset on every bind because holders are recycled; a row with no cached time keeps the
        // label visible but empty.
        holder.chatTime.setText("");
        holder.chatTime.setVisibility(View.VISIBLE);
        Long time = timeMap.get(position);
        if (time != null) {
            // The first row always shows its time; a later row shows it only when
            // DateUtils.timeIsGreaterThanFiveMinute(previous, current) returns true, otherwise the
            // label is hidden.
            if (position == 0) {
                String timeD = DateUtils.longFormatTime(time, true);
                holder.chatTime.setText(timeD);
            } else {
                Long last = timeMap.get(position - 1);
                if (last != null && DateUtils.timeIsGreaterThanFiveMinute(last, time)) {
                    String timeD = DateUtils.longFormatTime(time, true);
                    holder.chatTime.setText(timeD);
                } else {
                    holder.chatTime.setVisibility(View.GONE);
                }
            }
        }
        holder.noticeView.setVisibility(View.VISIBLE);
        // Command messages hide the bubble. The five listed cmd types, and types whose
        // CmdKey.handleCmdMsg text is empty, fall through to the state checks below, which can
        // show the bubble again.
        if (msg.getMessage().getMessageType() == DTConstant.MessageType.CMD) {
            holder.cbv.setVisibility(View.GONE);
            DTCmdMessageBody mBody = (DTCmdMessageBody) msg.getMessage().getMessageBody();
            int cmdType = mBody.getIntegerAttribute("cmd_type", -1);
            if (cmdType != Status.CMD_TYPE.ROBOT_CHAT &&
                    cmdType != Status.CMD_TYPE.FORM_MESSAGE &&
                    cmdType != Status.CMD_TYPE.APPLICATION_MESSAGE &&
                    cmdType != Status.CMD_TYPE.VER_RESULT_MESSAGE &&
                    cmdType != Status.CMD_TYPE.GROUP_ROBOT_RECEIVE) {
                String result = CmdKey.handleCmdMsg(mBody);
                holder.cbv.setMsg(msg);
                if (!StringUtil.isEmpty(result)) {
                    holder.noticeView.setText(StringUtil.toDBC(result));
                    // Returning here skips setMenuEnabledCallback for command notices.
                    return;
                }
            }
        }
        //其它各种类型消息
        int status = msg.getMessage().getMessageState();
        if (status == DTConstant.MessageState.MYSELF_WITHDRAW) {
            holder.noticeView.setText(UI.getString(R.string.you_withdrew_a_message));
            holder.cbv.setVisibility(View.GONE);
        } else if (status == DTConstant.MessageState.NEITHER_WITHDRAW) {
            // Display names are cached per sender, so the database is queried once per sender
            // unless the name resolved is empty. Remarks win over nickname; with no stored user
            // the raw user name is shown.
            String nickname = withdrawName.get(msg.getMessage().getFromChatUserName());
            if (StringUtil.isEmpty(nickname)) {
                ContactListEntity userInfo = SpDaoUtils.getInstance().queryUserInfo(msg.getMessage().getFromChatUserName());
                if (userInfo == null) {
                    nickname = msg.getMessage().getFromChatUserName();
                } else {
                    if (StringUtil.isEmpty(userInfo.getRemarks())) {
                        nickname = userInfo.getNickname();
                    } else {
                        nickname = userInfo.getRemarks();
                    }
                }
                withdrawName.put(msg.getMessage().getFromChatUserName(), nickname);
            }
            String notice;
            if (isGroupChat) {
                notice = String.format(UI.getString(R.string.other_party_withdrew_a_message), nickname);
            } else {
                notice = UI.getString(R.string.the_other_had_withdrew_a_message);
            }
            holder.noticeView.setText(notice);
            holder.cbv.setVisibility(View.GONE);
        } else if (status == DTConstant.MessageState.ADDED_FRIENDS) {
            holder.noticeView.setText(UI.getString(R.string.we_already_have_friends));
            holder.cbv.setVisibility(View.GONE);
        } else {
            holder.noticeView.setVisibility(View.GONE);
            holder.cbv.setVisibility(View.VISIBLE);
            holder.cbv.setDisplayWidth(displayWidth);
            holder.cbv.setItemClickListener(mListener);
            holder.cbv.setMsg(msg);
        }
        // Set on each bind that reaches here, so menuDisplay can report this bubble's popup.
        holder.cbv.setMenuEnabledCallback(this);
    }

    private HashMap<String, String> withdrawName;

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ChatBubbleView cbv;
        private final TextView chatTime;
        private TextView noticeView;

        private ViewHolder(View itemView) {
            super(itemView);
            cbv = itemView.findViewById(R.id.cbv);
            chatTime = itemView.findViewById(R.id.chat_time);
            noticeView = itemView.findViewById(R.id.tv_notice);
        }
    }

    @Override
    public void menuDisplay(PopWindowView view) {
        showingView = view;
    }

    public PopWindowView getShowingView() {
        return showingView;
    }
}
