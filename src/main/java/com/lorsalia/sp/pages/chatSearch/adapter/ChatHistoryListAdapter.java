/*
 * Adapter that lists local chat search results in a RecyclerView. Each row shows the message time,
 * the message text with the search keyword coloured orange, and the sender's name and avatar,
 * which are looked up in the local database by sender username. A row click is reported to the
 * ItemClickListener together with its ChatMessageEntity.
 */
package com.lorsalia.sp.pages.chatSearch.adapter;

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

/**
 * 聊天记录适配器
 */

public class ChatHistoryListAdapter  extends RecyclerView.Adapter<ChatHistoryListAdapter.ViewHolder> {

    /**
     * The adapter holds this list by reference, so later changes to it by the owner show up on the
     * next bind.
     */
    private List<ChatMessageEntity> mList;

    private ItemClickListener mListener;

    /**
     * Every bound row's content must contain this keyword, because the highlight range is taken
     * from its position.
     */
    private String mKeyWord;

    public ChatHistoryListAdapter(List<ChatMessageEntity> list, ItemClickListener listener, String keyword) {
        this.mList = list;
        this.mListener = listener;
        this.mKeyWord = keyword;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rec_conversation_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final ChatMessageEntity message = mList.get(position);

        holder.msgTime.setText(DateUtils.longFormatTime(message.getMessage().getTimestamp(), true));

        // Every result must carry a text body; the search only matches on text, and any other body
        // type would fail this cast.
        DTTextMessageBody body = (DTTextMessageBody) message.getMessage().getMessageBody();

        String txtContent = body.getTxtContent();

        SpannableString spannable = new SpannableString(txtContent);

        // Only the first occurrence is coloured: for content "ab xab" and keyword "ab", characters
        // 0 to 2 are coloured and the second match is not.
        spannable.setSpan(new ForegroundColorSpan(UI.getColor(R.color.orange)), txtContent.indexOf(mKeyWord),
                txtContent.indexOf(mKeyWord) + mKeyWord.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.msgContent.setText(spannable);

        // The sender profile must exist in the local database, because its fields are read without
        // a null check.
        ContactListEntity queryUserInfo = SpDaoUtils.getInstance().queryUserInfo(message.getMessage().getFromChatUserName());

        // A non-empty remark is shown in preference to the nickname.
        holder.nameText.setText(StringUtil.isEmpty(queryUserInfo.getRemarks()) ? queryUserInfo.getNickname() : queryUserInfo.getRemarks());

        holder.headImg.setImage(queryUserInfo.getHeadImg());

        // A new listener is set on every bind, so a recycled holder always reports the message it
        // currently shows.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mListener != null) {

                    // The view id of ll_layout is passed as the action, together with the row's
                    // message.
                    mListener.itemClick(view.getId(), message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the row's views once per holder, so binding a row does not repeat the findViewById
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, msgTime, msgContent;

        CircleImageView headImg;

        View mClick;

        private ViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_username);

            msgTime = (TextView) itemView.findViewById(R.id.msg_time);

            msgContent = (TextView) itemView.findViewById(R.id.tv_content);

            mClick = itemView.findViewById(R.id.ll_layout);

            headImg = (CircleImageView) itemView.findViewById(R.id.head_img);
        }
    }
}
