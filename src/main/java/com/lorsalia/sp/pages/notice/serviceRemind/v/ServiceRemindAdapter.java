/*
 * Binds service notice messages to cards. Each card shows a fixed service icon and the send time;
 * form-written commands also show the form details with the writer's avatar and nickname. The list
 * is held by reference, so changes the caller makes to it appear after a change notification. Taps
 * are forwarded to the ItemClickListener with the message's url.
 */
package com.lorsalia.sp.pages.notice.serviceRemind.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.CmdKey;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.util.List;

public class ServiceRemindAdapter extends RecyclerView.Adapter<ServiceRemindAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private List<DTMessage> mList;
    private Context mContext;
    private ItemClickListener itemClickListener;

    ServiceRemindAdapter(Context context,List<DTMessage> list,ItemClickListener itemClickListener){
        this.mContext = context;
        this.mList = list;
        inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ServiceRemindAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_service_remind,null));
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceRemindAdapter.ViewHolder holder, int position) {
        DTMessage aimMessage = mList.get(position);
        // The cast relies on the list holding only CMD messages, which the presenter ensures by
        // filtering before adding.
        final DTCmdMessageBody cmdMessageBody = (DTCmdMessageBody) aimMessage.getMessageBody();
        // Defaults to -1 when the attribute is absent, so such a message shows only time and icon
        // and keeps click id 0.
        int cmdType = cmdMessageBody.getIntegerAttribute("cmd_type",-1);
        String sendTime = DateUtils.longFormatTime(aimMessage.getTimestamp(),true);
        holder.time.setText(sendTime);
        // A one-element array lets the anonymous click listener read the id chosen below, since a
        // captured local must be effectively final.
        final int[] clickId = new int[1];

        holder.chatHead.setImageRes(R.mipmap.chat_icon_42servicereminder);

        if(cmdType == Status.CMD_TYPE.FORM_WAS_WROTE){
            holder.title.setText(UI.getString(R.string.form_notice));
            holder.formRoot.setVisibility(View.VISIBLE);
            String content = CmdKey.handleCmdMsg(cmdMessageBody);
            holder.formContent.setText(content);
            // Falls back to the default head image url when the message carries no headImg.
            String headUrl = cmdMessageBody.getStringAttribute("headImg",Url.DEFAULT_HEAD_42IMAGE);
            holder.formHead.setImagesData(headUrl);
            String nickName = cmdMessageBody.getStringAttribute("nickname","");
            holder.wroteUser.setText(nickName);
            clickId[0] = R.id.tag_service_remind_adapter_form_notice_click_id;
        }

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    // The url is read at click time. An empty or missing url sends no callback, so
                    // such a card does nothing when tapped.
                    String url = cmdMessageBody.getStringAttribute("url","");
                    if(!StringUtil.isEmpty(url)){
                        itemClickListener.itemClick(clickId[0],url);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the card's views. The form_root group holds the form-specific avatar, nickname and
     * content, and is made visible only for form notices.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private HeadImageView chatHead;
        private View root;
        private TextView title,time;

        private View formRoot;
        private HeadImageView formHead;
        private TextView wroteUser;
        private TextView formContent;

        public ViewHolder(View itemView) {
            super(itemView);
            chatHead = itemView.findViewById(R.id.chat_head);
            root = itemView.findViewById(R.id.box_card);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);

            formRoot = itemView.findViewById(R.id.form_root);
            formHead = itemView.findViewById(R.id.head);
            wroteUser = itemView.findViewById(R.id.tv_nick_name);
            formContent = itemView.findViewById(R.id.tv_form_content);
        }
    }
}
