/*
 * Shows chat messages that matched a search keyword as RecyclerView rows. Each row has the
 * sender's display name and avatar, the message time, and the text with the first match of the
 * keyword coloured. The message list and keyword are fixed at construction. Each bind reads the
 * row's message, looks the sender up through SpDaoUtils, and wires the row's click to the
 * listener, passing the message itself.
 */
package com.lorsalia.sp.pages.search.common.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviren.aimcore.chat.DTTextMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.List;

public class ChatHistoryListAdapter extends RecyclerView.Adapter<ChatHistoryListAdapter.ViewHolder> {
    private List<ChatMessageEntity> mList;
    private ItemClickListener mListener;
    /**
     * Text to highlight in each row; indexOf matches it case-sensitively, so only its first
     * occurrence in the content is coloured.
     */
    private String mKeyWord;

    public ChatHistoryListAdapter(List<ChatMessageEntity> mList, ItemClickListener mListener, String keyWord) {
        this.mList = mList;
        this.mListener = mListener;
        this.mKeyWord = keyWord;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rec_conversation_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ChatMessageEntity message = mList.get(position);
        holder.msgTime.setText(DateUtils.longFormatTime(message.getMessage().getTimestamp(), true));
        // The body is cast to DTTextMessageBody, so every entity in mList is expected to carry a
        // text message.
        String content = ((DTTextMessageBody) message.getMessage().getMessageBody()).getTxtContent();
        SpannableString string = new SpannableString(content);
        // The span covers the first match: for content "see you soon" and keyword "you", indexOf
        // gives 4, so characters 4 up to 7 are coloured. INCLUSIVE_EXCLUSIVE only matters if text
        // is later inserted at the span edges.
        string.setSpan(new ForegroundColorSpan(UI.getColor(R.color.view_ff6951)), content.indexOf(mKeyWord), content.indexOf(mKeyWord) + mKeyWord.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.msgContent.setText(string);

        ContactListEntity userInfo = SpDaoUtils.getInstance().queryUserInfo(message.getMessage().getFromChatUserName());
        // A non-empty remark the user set for the sender wins over the sender's own nickname.
        holder.nameText.setText(StringUtil.isEmpty(userInfo.getRemarks()) ? userInfo.getNickname() : userInfo.getRemarks());

        holder.headImg.setImage(userInfo.getHeadImg());

        // A new listener replaces the one left on the recycled holder, so a click always reports
        // this row's message. The tag id lets a shared ItemClickListener tell this event apart,
        // and a null listener is checked at click time.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.itemClick(R.id.tag_chat_history_item_click_id, message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, msgTime, msgContent;
        View mClick;
        CircleImageView headImg;

        private ViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_username);
            msgTime = (TextView) view.findViewById(R.id.msg_time);
            msgContent = (TextView) view.findViewById(R.id.tv_content);
            mClick = view.findViewById(R.id.ll_layout);
            headImg = (CircleImageView) view.findViewById(R.id.head_img);
        }
    }

}
