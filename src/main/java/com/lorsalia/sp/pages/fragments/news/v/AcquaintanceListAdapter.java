/*
 * Binds a list of AcquaintanceEntity into rows built from adapter_new_friend and puts a "people
 * you may know" header above the first row. Taps go to the shared ItemClickListener with one of
 * two ids: id_add from the add button, which is live only for people who are not yet friends, or
 * id_skip_card from the row layout. The adapter keeps a reference to the caller's list rather than
 * a copy, so it shows the list's current contents whenever it rebinds.
 */
package com.lorsalia.sp.pages.fragments.news.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.List;

/**
 *@description 可能认识列表适配器
 *
 *===================================================
 */

public class AcquaintanceListAdapter extends RecyclerView.Adapter<AcquaintanceListAdapter.ViewHolder> {

    /**
     * Passed as the first itemClick argument so the listener can tell an add-button tap from a row
     * tap.
     */
    int id_add = 0x12345;
    int id_skip_card = 0x3535;
    private ItemClickListener itemClickListener;
    private List<AcquaintanceEntity> mDataList;

    AcquaintanceListAdapter(List<AcquaintanceEntity> dataList, ItemClickListener listener) {
        this.itemClickListener = listener;
        this.mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // With a null parent, LayoutInflater ignores the layout_* attributes on the layout's root.
        View view = inflater.inflate(R.layout.adapter_new_friend, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final AcquaintanceEntity entity = mDataList.get(position);

        // Holders are recycled, so the header is set in full for position 0 and hidden for every
        // other position; otherwise a reused first-row view would show the header lower in the
        // list.
        if (position == 0) {
            holder.apart.setTextSize(16f);
            ViewGroup.LayoutParams params = holder.apart.getLayoutParams();
            params.height = UI.getDimens(R.dimen.dimen_40_dp);
            holder.apart.setLayoutParams(params);
            holder.apart.setGravity(Gravity.CENTER_VERTICAL);
            holder.apart.setText(UI.getString(R.string.people_you_may_know));
            holder.apart.setBackgroundColor(UI.getColor(R.color.white));
            holder.apart.setVisibility(View.VISIBLE);
        } else {
            holder.apart.setVisibility(View.GONE);
        }

        // Color and listener are reset first because a recycled holder may still carry the
        // previous row's add listener; rows with status BOTH get no listener, so their label
        // cannot be tapped.
        holder.accept.setTextColor(UI.getColor(R.color.theme_color));
        holder.accept.setOnClickListener(null);
        if (entity.getStatus() == Status.FriendsStatus.BOTH) {
            holder.accept.setText(UI.getString(R.string.has_been_accepted));
            holder.accept.setBackground(null);
        } else {
            holder.accept.setText(UI.getString(R.string.add));
            holder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
            // The listener captures the entity bound at this moment, so the tap reports this row's
            // data.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(id_add, entity);
                    }
                }
            });
        }

        holder.nick.setText(entity.getNickname());
        holder.head.setImage(entity.getHeadImg());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.itemClick(id_skip_card, entity);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds one row's views; the tips text and the header text color are the same for every row,
     * so they are set once here rather than on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView head;
        TextView nick;
        TextView accept;
        TextView tips;
        public RelativeLayout layout;
        TextView apart;

        ViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.iv_head);
            nick = view.findViewById(R.id.tv_nick);
            tips = view.findViewById(R.id.tv_apply);
            tips.setText(UI.getString(R.string.contact_list_user));
            accept = view.findViewById(R.id.tv_accept);
            layout = view.findViewById(R.id.ll_layout);
            apart = view.findViewById(R.id.tv_depart);
            apart.setTextColor(UI.getColor(R.color.text_color));
        }
    }

}
