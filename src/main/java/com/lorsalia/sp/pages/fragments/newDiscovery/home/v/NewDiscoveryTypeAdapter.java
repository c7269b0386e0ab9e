/*
 * Supplies the cells of the discovery grid from a list of app menu entries that the fragment owns
 * and refills in place. getView reuses recycled cells through a ViewHolder kept in the view's tag.
 * It binds an icon and a title, and tapping the icon reports R.id.tag_new_discovery_type_click_id
 * with that cell's entry to the listener.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.v;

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
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;

import java.util.List;

/**
 * 描述: 新的发现页面的类型适配器
 */
public class NewDiscoveryTypeAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater inflater;

    private List<AppMenuEntity.ModuleListBean> mList;

    private ItemClickListener itemClickListener;

    /**
     * The list is stored by reference, so the caller's later changes show after
     * notifyDataSetChanged.
     */
    NewDiscoveryTypeAdapter(Context mContext, List<AppMenuEntity.ModuleListBean> mList, ItemClickListener itemClickListener) {
        this.mContext = mContext;
        this.mList = mList;
        inflater = LayoutInflater.from(mContext);
        this.itemClickListener=itemClickListener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        //数据
        final AppMenuEntity.ModuleListBean data = mList.get(i);

        if (convertView == null) {
            // New cells are inflated and given a holder once; recycled cells reuse the holder
            // stored in their tag.
            convertView = inflater.inflate(R.layout.adapter_new_discover_type_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        //图标设置
        if (data.getIconRes() != 0) Glide.with(mContext).load(data.getIconRes()).into(holder.icon);
        else Glide.with(mContext).load(data.getIcon()).into(holder.icon);

        holder.title.setText(data.getSubject());
        // The listener is set again on every bind, so a recycled cell reports its current entry
        // rather than the one it showed before.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no listener, taps are ignored.
                if (itemClickListener!=null) itemClickListener.itemClick(R.id.tag_new_discovery_type_click_id,data);
            }
        });

        return convertView;
    }

    class ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView title;

        ViewHolder(View view) {
            root=view.findViewById(R.id.type_root);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.view_item);
        }
    }

}
