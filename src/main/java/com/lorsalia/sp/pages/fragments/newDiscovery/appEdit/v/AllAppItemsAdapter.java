/*
 * Renders the modules of one group as grid cells with an icon, a title and an add button that is
 * shown only in edit mode. It keeps its own copy of the module list, so changes to the source
 * appear only after updateList. Taps on the add button and on the cell reach the shared
 * ItemClickListener with two different ids and the cell's module, which lets the screen choose
 * between toggling the module and opening it.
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
import com.lorsalia.sp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AllAppItemsAdapter extends BaseAdapter {

    // 数据对象
    private List<AppMenuEntity.ModuleListBean> mList;

    // 是否允许交互
    private boolean mAllowEditing = false;

    private LayoutInflater inflater;
    private Context mContext;
    private ItemClickListener itemClickListener;

    AllAppItemsAdapter(Context context, List<AppMenuEntity.ModuleListBean> list, ItemClickListener itemClickListener){
        mContext = context;
        mList = new ArrayList<>();
        mList.addAll(list);
        inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the copy and the editing flag together and redraws every cell; the outer adapter
     * calls it on each rebind, even when the group is unchanged.
     */
    void updateList(List<AppMenuEntity.ModuleListBean> list, boolean allowEditing){
        mList.clear();
        mList.addAll(list);
        mAllowEditing = allowEditing;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AppMenuEntity.ModuleListBean entity = mList.get(position);
        // A new view stores its holder as a tag. A reused view has every field set again below, so
        // nothing from its previous module remains.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_all_app_items, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.title.setText(entity.getSubject());
        // The same add icon is shown for every module, selected or not.
        holder.update.setImageResource(R.mipmap.home_sorticon_addict_add);
        if(mAllowEditing){
            holder.update.setVisibility(View.VISIBLE);
        }else{
            holder.update.setVisibility(View.GONE);
        }
        // A local resource icon, used by the -1 entry, takes precedence over the icon URL. With
        // neither, the icon is cleared.
        if(entity.getIconRes() != 0){
            Glide.with(mContext).load(Integer.valueOf(entity.getIconRes())).into(holder.icon);
        }else{
            if(!StringUtil.isEmpty(entity.getIcon())) {
                Glide.with(mContext).load(entity.getIcon()).into(holder.icon);
            }else{
                Glide.with(mContext).load((String) null).into(holder.icon);
            }
        }
        // Listeners are set on each bind because the captured module changes with the position a
        // reused cell shows.
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null){
                    itemClickListener.itemClick(R.id.tag_all_app_items_adapter_update_id, entity);
                }
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null){
                    itemClickListener.itemClick(R.id.tag_new_discovery_type_click_id, entity);
                }
            }
        });
        // The long click is consumed with no action, so holding the title starts no other
        // long-click handling.
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        return convertView;
    }

    class ViewHolder{

        private ImageView update;
        private RelativeLayout root;
        private ImageView icon;
        private TextView title;

        public ViewHolder(View view) {

            update = (ImageView) view.findViewById(R.id.iv_remove);
            root = (RelativeLayout) view.findViewById(R.id.root);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.view_item);
        }
    }
}
