/*
 * Shows one row per menu group, each with a title and a grid of that group's modules. The outer
 * list is the presenter's own list object, so notifyDataSetChanged reflects its in-place rebuilds.
 * Each row keeps one inner AllAppItemsAdapter and refreshes it with the group's modules and the
 * current editing flag.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.views.MyGridView;

import java.util.List;

public class AllAppAdapter extends RecyclerView.Adapter<AllAppAdapter.ViewHolder> {

    // 数据对象
    private List<AppMenuEntity> mAppMap;

    private Context mContext;
    private boolean mAllowEditing;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    AllAppAdapter(Context context, List<AppMenuEntity> appMap, ItemClickListener itemClickListener){
        mContext = context;
        mAppMap = appMap;
        inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Edit mode can only be switched on, never off, and rebinding every row passes the flag to
     * each grid.
     */
    void allowEditing(){
        mAllowEditing = true;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_all_app, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AppMenuEntity entity = mAppMap.get(position);
        AllAppItemsAdapter adapter;
        // A new row gets its own grid adapter. A recycled row keeps its adapter and receives the
        // new group's modules through updateList, because the inner adapter works on its own copy
        // of the list.
        if(holder.items.getAdapter() == null){
            adapter = new AllAppItemsAdapter(mContext, entity.getModuleList(), itemClickListener);
            holder.items.setAdapter(adapter);
            adapter.updateList(entity.getModuleList(), mAllowEditing);
        }else{
            ((AllAppItemsAdapter)holder.items.getAdapter()).updateList(entity.getModuleList(), mAllowEditing);
        }
        holder.title.setText(entity.getName());
    }

    @Override
    public int getItemCount() {
        return mAppMap.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private MyGridView items;

        public ViewHolder(View view) {
            super(view);

            title = (TextView)view.findViewById(R.id.tv_title);
            items = (MyGridView)view.findViewById(R.id.items);
        }
    }
}
