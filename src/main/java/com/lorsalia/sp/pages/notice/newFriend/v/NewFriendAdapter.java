/*
 * Renders each friend application as a row with head image, nickname and an accept control. The
 * control's colour, text, background and clickability depend on the entry's status. Only NORMAL
 * entries get an accept listener. Row clicks, long presses and accept taps are all sent to one
 * ItemClickListener, told apart by the int tags below. The data list belongs to the activity,
 * which refills it and notifies the adapter.
 */
package com.lorsalia.sp.pages.notice.newFriend.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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

public class NewFriendAdapter extends RecyclerView.Adapter<NewFriendAdapter.ViewHolder> {

    private ItemClickListener itemClickListener;
    /**
     * This is the activity's list instance. The adapter only reads it and never changes it.
     */
    private List<NewFriendEntity> mDataList;

    /**
     * Passed as the type argument of itemClick so one listener can tell the three actions apart.
     * They must stay distinct from each other and from any other type that listener handles, such
     * as IntentAction.REQUEST_REMOVE_ADD_FRIEND.
     */
    int id_add = 0x12345;
    int id_click = 0x12346;
    int id_longClick = 0x12347;

    NewFriendAdapter(List<NewFriendEntity> mDataList, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.mDataList = mDataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_new_friend, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final NewFriendEntity entity = mDataList.get(i);
        viewHolder.nick.setText(entity.getNickName());
        // Views are recycled, so the listener is cleared first. Otherwise a holder that last
        // showed a NORMAL row would keep its accept listener when rebound to an accepted or
        // refused row.
        viewHolder.accept.setOnClickListener(null);
        // NORMAL gets a clickable accept button. BOTH and REFUSED get their own labels. Any other
        // status, including an unset 0 if it matches no constant, reads as not available. The last
        // three cases share the tips colour and a transparent background.
        if (entity.getStatus() == Status.FriendsStatus.NORMAL) {
            viewHolder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
            viewHolder.accept.setText(UI.getString(R.string.accept));
            viewHolder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
            viewHolder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // entity is captured when the row is bound, so the tap reports the item shown
                    // at that moment.
                    if (itemClickListener != null) { itemClickListener.itemClick(id_add, entity);}
                }
            });
        }else if (entity.getStatus() == Status.FriendsStatus.BOTH) {
            viewHolder.accept.setTextColor(UI.getColor(R.color.tips_color));
            viewHolder.accept.setText(UI.getString(R.string.has_been_accepted));
            viewHolder.accept.setBackgroundColor(UI.getColor(R.color.transparent));
        }else if (entity.getStatus() == Status.FriendsStatus.REFUSED) {
            viewHolder.accept.setTextColor(UI.getColor(R.color.tips_color));
            viewHolder.accept.setText(UI.getString(R.string.has_been_refused));
            viewHolder.accept.setBackgroundColor(UI.getColor(R.color.transparent));
        }else {
            viewHolder.accept.setTextColor(UI.getColor(R.color.tips_color));
            viewHolder.accept.setText(UI.getString(R.string.not_available));
            viewHolder.accept.setBackgroundColor(UI.getColor(R.color.transparent));
        }
        viewHolder.head.setImage(entity.getHeadImg());
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) { itemClickListener.itemClick(id_click, entity);}
            }
        });
        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) { itemClickListener.itemClick(id_longClick, entity);}
                // Returning true consumes the long press, so the ordinary click listener does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView head;
        TextView nick, tips, accept;

        public RelativeLayout layout;

        ViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.iv_head);
            nick = view.findViewById(R.id.tv_nick);
            tips = view.findViewById(R.id.tv_apply);
            // The apply text and the hidden tv_depart view are the same for every row, so they are
            // set once per holder and not on each bind.
            tips.setText(UI.getString(R.string.applied_to_you_for_friend));
            accept = view.findViewById(R.id.tv_accept);
            layout = view.findViewById(R.id.ll_layout);
            view.findViewById(R.id.tv_depart).setVisibility(View.GONE);
        }
    }

}
