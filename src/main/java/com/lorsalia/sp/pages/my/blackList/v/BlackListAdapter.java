/*
 * Binds each blocked contact to a shared row layout. The row's letter header and apply text are
 * hidden, and its accept button becomes a "remove from block list" button. Both clicks pass the
 * row's entity to ItemClickListener with an id that says which was hit: id_remove for the button,
 * R.id.ll_layout for the row. The caller's list is held by reference, so refills show after
 * notifyDataSetChanged.
 */
package com.lorsalia.sp.pages.my.blackList.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {
    private List<ContactListEntity> mDataList;
    private ItemClickListener itemClickListener;
    /**
     * The activity compares against this field, so it needs only to differ from R.id.ll_layout,
     * the other id sent.
     */
    int id_remove = 74565;

    BlackListAdapter(List<ContactListEntity> mDataList, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_friend, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ContactListEntity entity = mDataList.get(position);
        // Text, colour, background and visibility are set again on every bind, so a recycled row
        // never keeps an earlier state.
        holder.firstSpell.setVisibility(View.GONE);
        holder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
        holder.accept.setText(UI.getString(R.string.remove_from_black_user));
        holder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
        // A new listener is made per bind, capturing the entity at this position.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener)
                    itemClickListener.itemClick(id_remove, entity);
            }
        });
        holder.head.setImage(entity.getHeadImg());
        holder.nick.setText(entity.getNickname());
        holder.tips.setVisibility(View.GONE);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener)
                    itemClickListener.itemClick(R.id.ll_layout, entity);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the shared list, so it follows the presenter's in-place refills.
        return mDataList.size();
    }

    /**
     * Looks up the row's child views once per holder, so binding only fills them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView firstSpell, nick, tips, accept;
        CircleImageView head;
        public RelativeLayout layout;

        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.iv_head);
            nick = itemView.findViewById(R.id.tv_nick);
            tips = itemView.findViewById(R.id.tv_apply);
            accept = itemView.findViewById(R.id.tv_accept);
            layout = itemView.findViewById(R.id.ll_layout);
            firstSpell = itemView.findViewById(R.id.tv_depart);
        }
    }
}
