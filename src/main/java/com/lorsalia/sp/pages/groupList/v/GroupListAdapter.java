/*
 * Binds each group to a row of the shared contact-list layout, showing its name and head image and
 * reporting taps to the ItemClickListener together with the tapped entity. It keeps the list
 * passed in by the caller, so changes to that list show once the caller notifies the adapter.
 */
package com.lorsalia.sp.pages.groupList.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.views.HeadImageView;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {
    private ItemClickListener itemClickListener;
    /**
     * The caller's list object; getItemCount reads its current size on every call.
     */
    private List<GroupListEntity> mDataList;

    public GroupListAdapter(List<GroupListEntity> data, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        mDataList = data;
    }

    @NonNull
    @Override
    public GroupListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_contact_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupListAdapter.ViewHolder holder, int position) {
        // Reset on every bind because rows are recycled from the contact layout, whose divider and
        // nick padding groups do not use.
        holder.divide.setVisibility(View.GONE);
        holder.nick.setPadding(0, 0, 0, 0);
        final GroupListEntity entity = mDataList.get(position);
        holder.nick.setText(entity.getGroupName());
        holder.head.setImagesData(entity.getHeadImg());

        // Each bind attaches a new listener that captures this position's entity; R.id.ll_layout
        // is passed as the action code.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) itemClickListener.itemClick(R.id.ll_layout, entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        HeadImageView head;
        TextView nick;
        RelativeLayout divide;
        TextView divideText;
        public RelativeLayout layout;

        ViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.iv_head);
            nick = view.findViewById(R.id.tv_nick);
            divide = view.findViewById(R.id.rl_depart);
            divideText = view.findViewById(R.id.tv_depart);
            // The department header and the arrow from the shared layout are hidden once, when the
            // holder is created.
            divide.setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.iv_arrow)).setVisibility(View.GONE);
            layout = view.findViewById(R.id.ll_layout);
        }
    }
}
