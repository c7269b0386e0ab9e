/*
 * Lists contact search results that mix phone-book contacts (PhoneContactEntity) and users found
 * by account (UserEntity), choosing the binding by each item's runtime type. Each row's action
 * button changes its text, colour, background and click handler by relationship: already a friend,
 * can be added, or, for unregistered phone contacts, can be invited. All clicks go to one
 * ItemClickListener with a tag id naming the action, plus the entity. The caller's list object is
 * kept and refilled in place by updateData.
 */
package com.lorsalia.sp.pages.search.common.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.phoneContact.v.PhoneContactEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.List;

public class ContactSearchAdapter extends RecyclerView.Adapter<ContactSearchAdapter.ViewHolder> {
    /**
     * Holds either entity type; items of any other type get no binding in onBindViewHolder.
     */
    private List<Object> mList;
    private ItemClickListener itemClickListener;

    ContactSearchAdapter(List<Object> mList, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.mList = mList;
    }

    /**
     * Replaces the contents with a single result, such as one user found over the network. The
     * list object passed to the constructor is cleared, so the caller's reference sees the change.
     */
    void updateData(Object object) {
        mList.clear();
        mList.add(object);
        notifyDataSetChanged();
    }
    /**
     * Copies the new results into the existing list rather than keeping list. Passing the
     * adapter's own getList() therefore clears it before addAll and leaves it empty.
     */
    void updateData(List<Object> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; changes made through it show only after a notify
     * call.
     */
    public List<Object> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_phone_contact_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object object = mList.get(position);

        if (object instanceof PhoneContactEntity) {
            initPhoneContact(holder, (PhoneContactEntity) object);
        } else if (object instanceof UserEntity) {
            initUserContact(holder, (UserEntity) object);
        }

    }

    /**
     * A user counts as a friend only when the friend flag is set and the blacklist flag is not, so
     * a blacklisted friend is shown with the add button.
     */
    private void initUserContact(ViewHolder holder, final UserEntity entity) {
        // Set visible on every bind because phone contact rows may hide it and holders are
        // recycled between the two kinds.
        holder.tips.setVisibility(View.VISIBLE);
        boolean hasFriend=entity.isFriendRelation() && !entity.isBlacklistRelation() ;
        if (hasFriend) {
            // Clearing the listener stops a recycled row that earlier showed the add button from
            // still sending add requests. setBackgroundColor also replaces the selector drawable
            // that the add state uses.
            holder.accept.setOnClickListener(null);
            holder.accept.setTextColor(UI.getColor(R.color.tips_color));
            holder.accept.setText(UI.getString(R.string.has_been_accepted));
            holder.accept.setBackgroundColor(UI.getColor(R.color.transparent));
        }else {
            holder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
            holder.accept.setText(UI.getString(R.string.add));
            holder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener!=null){
                        itemClickListener.itemClick(R.id.tag_contact_search_adapter_add_friend_id,entity);
                    }
                }
            });
        }
        holder.nick.setText(entity.getNickname());
        holder.head.setImage(entity.getHeadImg());
        // For network users both the name line and the secondary line show the nickname.
        holder.tips.setText(entity.getNickname());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener!=null){
                    itemClickListener.itemClick(R.id.tag_contact_search_adapter_see_user_card_id,entity);
                }
            }
        });

    }

    private void initPhoneContact(ViewHolder holder, final PhoneContactEntity entity) {
        // Registered contacts get the friend or add state, decided by the entity's friendship flag
        // alone. Unregistered ones get an invite button and no secondary line.
        if (entity.isRegistered()) {
            holder.tips.setVisibility(View.VISIBLE);
            if (entity.isFriendShip()) {
                holder.accept.setOnClickListener(null);
                holder.accept.setTextColor(UI.getColor(R.color.tips_color));
                holder.accept.setText(UI.getString(R.string.has_been_accepted));
                holder.accept.setBackgroundColor(UI.getColor(R.color.transparent));
            }else {
                holder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
                holder.accept.setText(UI.getString(R.string.add));
                holder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
                holder.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemClickListener!=null){
                            itemClickListener.itemClick(R.id.tag_contact_search_adapter_add_friend_id,entity);
                        }
                    }
                });
            }

        }else {
            holder.tips.setVisibility(View.GONE);
            holder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
            holder.accept.setText(UI.getString(R.string.invite));
            holder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
            // The invite click passes the phone contact with the invite tag id, distinct from the
            // add id used for registered contacts.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener!=null){
                        itemClickListener.itemClick(R.id.tag_contact_search_adapter_invite_contact_id,entity);
                    }
                }
            });
        }
        // The name line shows the name saved in the phone book; the secondary line still receives
        // the nickname even when hidden.
        holder.nick.setText(entity.getLocalname());
        holder.head.setImage(entity.getHeadImg());
        holder.tips.setText(entity.getNickname());
        // The card request carries a PhoneContactEntity here but a UserEntity from
        // initUserContact, so the listener must check the type of the object it receives.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener!=null){
                    itemClickListener.itemClick(R.id.tag_contact_search_adapter_see_user_card_id,entity);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView head;
        TextView nick, tips, accept;
        public   RelativeLayout layout;
        ViewHolder(View view) {
            super(view);
            head =  view.findViewById(R.id.iv_head);
            nick =  view.findViewById(R.id.tv_nick);
            tips =  view.findViewById(R.id.tv_apply);
            accept =  view.findViewById(R.id.tv_accept);
            layout = view.findViewById(R.id.ll_layout);
        }
    }
}
