/*
 * Binds the recommended-user rows, each showing an avatar, a nickname and an add button. The first
 * row also shows the section header. Taps are passed to ItemClickListener with id_add for the
 * button or id_skip_card for the whole row, together with that row's entity. The list is the
 * caller's own instance, read at bind time, so the caller must notify after refilling it.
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
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.List;

/**
 *@description 消息页推荐用户列表适配器
 *
 *===================================================
 */

public class RecommendListAdapter extends RecyclerView.Adapter<RecommendListAdapter.ViewHolder> {

    /**
     * Passed as the first itemClick argument so the listener can tell an "add" tap from a tap on
     * the whole row.
     */
    int id_add = 0x12346;
    /**
     * Reported when the whole row layout is tapped; it must differ from id_add so the two taps can
     * be told apart.
     */
    int id_skip_card = 0x3536;
    private ItemClickListener itemClickListener;
    private List<ReCommendPersonEntity> mDataList;

    /**
     * Package-private constructor; the list is stored by reference and listener may be null.
     */
    RecommendListAdapter(List<ReCommendPersonEntity> dataList, ItemClickListener listener) {
        this.itemClickListener = listener;
        this.mDataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_new_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ReCommendPersonEntity entity = mDataList.get(position);

        // Only the first row carries the "people you may know" header; recycled holders hide it.
        if (position == 0) {
            // The header is styled here rather than in the layout. Other positions only hide it,
            // so a holder reused for row 0 is fully set up again.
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

        // The button is reset to the add look on every bind, so a recycled holder shows the same
        // state for every row.
        holder.accept.setTextColor(UI.getColor(R.color.theme_color));
        holder.accept.setText(UI.getString(R.string.add));
        holder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
        // Each listener captures its own row's entity, so a tap reports the person shown when the
        // row was last bound.
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.itemClick(id_add, entity);
                }
            }
        });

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
        // Held by reference; the presenter refills the same list and the fragment notifies.
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Text and colour that are the same for every row are set once here instead of on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView head;
        TextView nick;
        TextView accept;
        TextView tips;
        RelativeLayout layout;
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
