/*
 * Adapter for a sticky-header image grid of chat messages: each item loads the entity's local file
 * with Glide, and each item's header shows its message timestamp formatted by DateUtils. The list
 * can be swapped through setData. Because getHeaderId returns the position, no two items share a
 * header, so every image sits under its own time header.
 */
package com.lorsalia.sp.pages.chatFile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.utils.DateUtils;
import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context mContext;
    private ArrayList<ChatMessageEntity> fileInfo;

    public ImageAdapter(Context context, ArrayList<ChatMessageEntity> fileInfo) {
        this.mContext = context;
        this.fileInfo = fileInfo;
    }

    /**
     * Only replaces the reference; this method does not call notifyDataSetChanged.
     */
    public void setData(ArrayList<ChatMessageEntity> fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero items.
        if (fileInfo != null && fileInfo.size() > 0) {
            return fileInfo.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_image, null);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Checked again because setData may have swapped in a null or empty list.
        if (fileInfo != null && fileInfo.size() > 0) {
            Glide.with(mContext).load(fileInfo.get(position).getLocalFilePath()).into(holder.ivImage);

        }
        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerHolder = null;
        if (convertView == null) {
            headerHolder = new HeaderViewHolder();
            convertView = View.inflate(mContext, R.layout.item_time_header, null);
            headerHolder.tvTimeHeader = (TextView) convertView.findViewById(R.id.tv_time_header);
            convertView.setTag(headerHolder);
        } else {
            headerHolder = (HeaderViewHolder) convertView.getTag();
        }
        // The header text comes from the wrapped DTMessage's timestamp, not from a field of the
        // entity itself.
        DTMessage dtMessage = fileInfo.get(position).getMessage();
        String headerText = DateUtils.longFormatTime(dtMessage.getTimestamp(), false);
        headerHolder.tvTimeHeader.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return position;
    }

    class HeaderViewHolder {
        public TextView tvTimeHeader;
    }
}
