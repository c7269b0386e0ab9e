/*
 * Supplies list cells for a list of module entries and forwards every tap to one shared
 * ItemClickListener. The view id passed with each tap tells the listener which action it was: the
 * trailing add cell, the remove icon or the entry body. Outside editing mode the adapter shows one
 * extra add cell after the entries. allowEditing drops that cell and shows remove icons on every
 * entry except the one with id -1. The list is kept by reference, so the caller's changes appear
 * after notifyDataSetChanged.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;

import java.util.List;

public class MyAppAdapter extends BaseAdapter {

    private Context mContext;
    private List<AppMenuEntity.ModuleListBean> mList;

    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;
    /**
     * Editing-mode flag, false from construction until allowEditing sets it; getCount and getView
     * both read it on every pass.
     */
    public boolean isAllowEditing;

    MyAppAdapter(Context context, List<AppMenuEntity.ModuleListBean> list, ItemClickListener itemClickListener){
        this.isAllowEditing = false;
        this.mContext = context;
        this.mList = list;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Redraws the grid after setting the flag, so the add cell disappears and the count drops by
     * one.
     */
    void allowEditing(){
        this.isAllowEditing = true;
        this.notifyDataSetChanged();
    }

    /**
     * For example, 4 entries give 5 cells outside editing mode and 4 inside it.
     */
    @Override
    public int getCount() {
        // 非编辑模式下多出一个"添加"项
        return this.mList.size() + (this.isAllowEditing ? 0 : 1);
    }

    /**
     * Valid only for positions below the list size; the add cell at position size has no entry
     * behind it.
     */
    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {


        // Inflates and tags a holder only for a fresh view; a recycled view keeps its holder, so
        // every field set below must be reset on each bind.
        if (convertView == null){

            convertView = inflater.inflate(R.layout.adapter_all_app_items, null);

            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Position equal to the size can only be reached outside editing mode, because only then
        // does getCount add the extra cell; returning early skips all entry binding, and the
        // listener gets a null entity.
        if (i == mList.size()){
            // 非编辑模式, 加号显示
            holder.title.setText(UI.getString(R.string.add));
            Glide.with(mContext).load(R.mipmap.home_sorticon_add).into(holder.icon);
            // Hidden explicitly because a recycled view may still show the remove icon from an
            // entry.
            holder.update.setVisibility(View.GONE);
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) itemClickListener.itemClick(R.id.my_app_adapter_add_bottom_click_id, null);
                }
            });
            return convertView;
        }


        // Final so the anonymous listeners below capture this position's entry.
        final AppMenuEntity.ModuleListBean entity = mList.get(i);

        holder.title.setText(entity.getSubject());

        holder.update.setImageResource(R.mipmap.home_sorticon_addict_del);

        // -1 是机器人, 不允许删除
        if (this.isAllowEditing){
            holder.update.setVisibility(View.VISIBLE);
            // Id -1 is the id NewDiscoveryModel gives the entry it puts first in its type list.
            if (entity.getId() == -1){
                holder.update.setVisibility(View.GONE);
            }
        }else {
            holder.update.setVisibility(View.GONE);
        }

        // A non-zero local resource wins; zero falls back to the entry's icon value, so entries
        // built in code with setIconRes skip the icon field.
        if (entity.getIconRes() != 0){
            Glide.with(mContext).load(entity.getIconRes()).into(holder.icon);
        }else {
            Glide.with(mContext).load(entity.getIcon()).into(holder.icon);
        }

        // Listeners are set again on every bind because a recycled view would otherwise still
        // report the entry it showed before.
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) itemClickListener.itemClick(R.id.tag_all_app_items_adapter_update_id, entity);
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) itemClickListener.itemClick(R.id.tag_new_discovery_type_click_id, entity);
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views so findViewById runs once per inflated view, not once per bind.
     */
    class ViewHolder {

        private TextView title;
        private ImageView icon;
        private ImageView update;
        private RelativeLayout root;

        public ViewHolder(View view){

            this.update = view.findViewById(R.id.iv_remove);
            this.root = view.findViewById(R.id.root);
            this.icon = view.findViewById(R.id.iv_icon);
            this.title = view.findViewById(R.id.view_item);
        }
    }
}
