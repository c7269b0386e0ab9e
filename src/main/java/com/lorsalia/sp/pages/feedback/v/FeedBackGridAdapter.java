/*
 * Feeds a grid of up to nine picked image paths. Each path is drawn with Glide and gets a delete
 * badge, and a trailing add tile is shown while fewer than nine are held. The path list is the
 * same ArrayList the caller passes in, so a delete here also changes the caller's list. Each add
 * or delete tap is reported through ItemClickListener with one of the two codes below.
 */
package com.lorsalia.sp.pages.feedback.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;

public class FeedBackGridAdapter extends BaseAdapter {
    /**
     * Code sent to itemClick when the add tile is tapped; data is null.
     */
    public final int ADD_PICTURE = 0x1111;
    /**
     * Code sent after a delete badge removes a path; data is the removed position as an Integer.
     */
    public final int DELETE_PICTURE = 0x22222;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list reference, not a copy: the caller appends to it and the delete badge
     * removes from it.
     */
    private ArrayList<String> listUrls;//九个以内的资源地址
    /**
     * True when the grid is full (nine or more paths) and no add tile is shown. getCount writes it
     * and getView reads it, so getView relies on getCount having run for the current size.
     */
    private boolean isImageCount;
    private ItemClickListener itemClickListener;

    public FeedBackGridAdapter(ArrayList<String> listUrls, Context context, ItemClickListener listener) {
        this.listUrls = listUrls;
        this.mContext = context;
        this.itemClickListener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // More than nine paths still show only nine cells, with no add tile.
        if (listUrls.size() > 9) {
            isImageCount = true;
            listUrls.subList(0, 9);
            return 9;
        } else if (listUrls.size() < 9) {
            isImageCount = false;
            return listUrls.size() + 1;//添加一个加号
        } else {
            isImageCount = true;
            return listUrls.size();//等于九的图片数量
        }
    }

    @Override
    public String getItem(int position) {
        return listUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.report_grid_item, parent,false);
            holder.image = convertView.findViewById(R.id.imageView);
            holder.imageDel = convertView.findViewById(R.id.del_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        holder.imageDel.setImageDrawable(UI.getDrawable(R.mipmap.home_sorticon_addict_del));
        // A recycled cell may still carry the previous cell's image and add-click listener, so
        // both are cleared before this position is bound.
        holder.image.setImageResource(0);
        holder.image.setOnClickListener(null);
        UI.logE("图片数量:" + listUrls.size()  + "==" + position);
        UI.logE("图片:" + isImageCount);
        // The position equal to the path count is the trailing cell. It becomes the add tile only
        // while isImageCount is false; with nine paths getCount stops at nine, so this position is
        // never requested.
        if (position == listUrls.size() ) {//最后一张
            if (!isImageCount) {
                holder.imageDel.setVisibility(View.GONE);
                Glide.with(mContext).load(R.mipmap.robots_publish_btn_add).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.itemClick(ADD_PICTURE,null);
                        }
                    }
                });
            }
        } else {
            /**
             * 正常设置图片
             */
            if (listUrls.size() == 0){
                return convertView;
            }
            String imagePath = listUrls.get(position);
            holder.imageDel.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(imagePath).into(holder.image);
            /**
             * 删除图片
             */
            holder.imageDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes from the shared list using the position captured when this cell was
                    // bound, then redraws. For example, deleting position 2 of 5 paths leaves 4,
                    // and the cell count drops from 6 to 5.
                    listUrls.remove(position);
                    notifyDataSetChanged();
                    if (itemClickListener != null){
                        // Reported after the removal, so the listener already sees the shorter
                        // list.
                        itemClickListener.itemClick(DELETE_PICTURE,position);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the cell's two image views as the row tag, so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView image;
        ImageView imageDel;
    }
}
