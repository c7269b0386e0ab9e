/*
 * Backs a grid of picked images for a report. Each entry of listUrls shows its image with a delete
 * badge. While fewer than nine entries are present, a trailing cell shows an add-picture button.
 * Clicks reach the ItemClickListener as ADD_PICTURE with null data, or as DELETE_PICTURE with the
 * removed position. The constructor stores the caller's list itself, and deletions remove entries
 * from it directly.
 */
package com.lorsalia.sp.pages.report.v;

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

public class GridAdapter extends BaseAdapter {
    /**
     * Action codes the listener receives, so it can tell an add request from a delete.
     */
    public final  int ADD_PICTURE=0X00001111;
    public final  int DELETE_PICTURE=0X00022222;
    
    private ArrayList<String> listUrls;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Set by getCount; true when there are more than nine entries, which stops getView from
     * drawing the add cell.
     */
    private boolean isImageCount;
    private ItemClickListener itemClickListener;
    
    public GridAdapter(ArrayList<String> listUrls, Context mContext, ItemClickListener itemClickListener) {
        this.listUrls = listUrls;
        this.mContext = mContext;
        this.itemClickListener=itemClickListener;
        inflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public int getCount() {
        // There are three cases. With more than nine entries, nine cells and no add cell. With
        // fewer than nine, every entry plus the add cell, so 3 images give 4 cells. With exactly
        // nine, the nine images only.
        if (listUrls.size() > 9) {
            isImageCount = true;
            listUrls.subList(0, 9);
            return 9;
        }
        if (listUrls.size() < 9) {
            isImageCount = false;
            // one extra cell for the "add picture" button
            return listUrls.size() + 1;
        }
        return listUrls.size();
    }
    
    @Override
    public String getItem(int i) {
        // Callers must not pass the add cell's position, which equals listUrls.size() and is
        // outside the list.
        return listUrls.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled through the holder stored as the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.report_grid_item, viewGroup, false);
            holder.image=convertView.findViewById(R.id.imageView);
            holder.imageDel=convertView.findViewById(R.id.del_image);
            //设置标签
            convertView.setTag(holder);
        } else {
            holder =(ViewHolder)convertView.getTag();
        }
        holder.imageDel.setImageDrawable(UI.getDrawable(R.mipmap.report_pic_icon_del));
        // Clears the picture so a recycled cell does not show its previous image before Glide
        // loads the new one.
        holder.image.setImageResource(0);
        UI.logE("图片数量:"+listUrls.size()+"=="+position);
        UI.logE("图片:"+isImageCount);
        // The cell just past the last entry is the add button. It is drawn only when getCount
        // added that cell, which isImageCount being false records.
        if (position == listUrls.size()) {
            if(!isImageCount){
                holder.imageDel.setVisibility(View.GONE);
                Glide.with(mContext).load(R.mipmap.report_icon_addpic).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   if (itemClickListener != null) {
                      itemClickListener.itemClick(ADD_PICTURE,null);
                   }
               }
           });
            }
        } else {
            if(listUrls.size()==0 ){
                return convertView;
            }
            String url = listUrls.get(position);
            Glide.with(mContext).load(url).into(holder.image);
            // Filled cells ignore taps on the image; clearing the listener drops any one a
            // recycled add cell left behind.
            holder.image.setOnClickListener(null);
            holder.imageDel.setVisibility(View.VISIBLE);
            holder.imageDel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Uses the position captured at bind time: the entry is removed from the shared
                   // list, the grid is redrawn, and then the listener is told which index went.
                   listUrls.remove(position);
                   notifyDataSetChanged();
                   if (itemClickListener != null) {
                       itemClickListener.itemClick(DELETE_PICTURE,position);
                   }
               }
           });
        }
  return convertView;
    }
    /**
     * Caches the picture and delete-badge views of one inflated cell.
     */
    class ViewHolder {
        ImageView image;
        ImageView imageDel;
    }
}
