/*
 * Grid adapter for one group of chat media: each cell shows an image message's picture or a video
 * message's cover with its duration. Cells are square, a quarter of the screen width minus a small
 * gap, sized once when a ViewHolderGrid is created. Tapping a cell sends
 * IntentAction.CHAT_FILE_CLICK with that cell's DTMessage to the listener. The context must be an
 * Activity, because the holder casts it to read the display width.
 */
package com.lorsalia.sp.pages.chatFile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class ChatFileGridAdapter extends BaseAdapter {
    private List<DTMessage> mList;
    private ItemClickListener mListener;
    private Context mContext;
    private LayoutInflater inflater;

    public ChatFileGridAdapter(Context context, ItemClickListener listener, List<DTMessage> list) {
        mList = list;
        mContext = context;
        mListener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderGrid holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_grid_view, null);
            holder = new ViewHolderGrid(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGrid) convertView.getTag();
        }
        final DTMessage dtMessage = mList.get(position);
        // Only IMG and VIDEO messages set the cell's picture and duration label.
        if (dtMessage.getMessageType() == DTConstant.MessageType.IMG) {
            DTImageMessageBody imgBody = (DTImageMessageBody) dtMessage.getMessageBody();
            Glide.with(mContext).load(imgBody.getImagePath()).into(holder.img);
            // Hidden explicitly because a recycled cell may have shown a video duration before.
            holder.timeLong.setVisibility(View.GONE);

        } else if (dtMessage.getMessageType() == DTConstant.MessageType.VIDEO) {
            DTVideoMessageBody videoBody = (DTVideoMessageBody) dtMessage.getMessageBody();
            String coverImg = "";
            // An empty poster falls back to a cover derived from the video path by
            // StringUtil.getVideoCover.
            if (StringUtil.isEmpty(videoBody.getPoster())) {
                coverImg = StringUtil.getVideoCover(videoBody.getVideoPath());
            } else {
                coverImg = videoBody.getPoster();
            }
            Glide.with(mContext).load(coverImg).into(holder.img);
            holder.timeLong.setVisibility(View.VISIBLE);
            // The video length is formatted by DateUtils.stringForTime for the duration label.
            holder.timeLong.setText(DateUtils.stringForTime(videoBody.getVideoLength()));
        }

        // A new listener is set on every bind, so a recycled cell reports the message now bound to
        // it, captured in the final dtMessage.
        holder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.itemClick(IntentAction.CHAT_FILE_CLICK, dtMessage);
                }
            }
        });

        return convertView;
    }

    class ViewHolderGrid {
        private ImageView img;
        private TextView timeLong;
        private View mClick;

        ViewHolderGrid(View view) {
            img = (ImageView) view.findViewById(R.id.grid_img);
            timeLong = (TextView) view.findViewById(R.id.time_long);
            mClick=view.findViewById(R.id.chatfile_grid);
            // 计算每个图片的宽高
            int with = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth()/4;
            int spaceSize= UI.dip2px(1);
            with=with-spaceSize;
            // The image and the tap area share the same square size.
            img.setLayoutParams(new RelativeLayout.LayoutParams(with, with));
            mClick.setLayoutParams(new RelativeLayout.LayoutParams(with, with));
        }
    }
}
