/*
 * Binds contact rows for a RecyclerView, with a letter header on the first row of each run of
 * equal first spellings. Each row gets an add, accepted or invite button, chosen by registration
 * and friendship. wordIndex maps each first spelling to the position of its first row so the side
 * bar can scroll there. It is built in the constructor and rebuilt by notifyList, which callers
 * must use after changing the list in place. Taps go to the ItemClickListener with id_add,
 * id_invite or R.id.ll_layout and the row's entity.
 */
package com.lorsalia.sp.pages.phoneContact.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 描述： 本地联系人适配器
 */

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.ViewHolder> {

    /**
     * Ids handed to the listener to tell add taps from invite taps; the activity compares against
     * these fields.
     */
    int id_add = 74565;
    int id_invite = 74566;
    /**
     * Insertion order follows the list, so the side bar receives letters in list order.
     */
    private LinkedHashMap<String, Integer> wordIndex;
    private List<PhoneContactEntity> mDataList;
    private ItemClickListener itemClickListener;

    PhoneContactAdapter(List<PhoneContactEntity>  list, ItemClickListener listener){
        itemClickListener = listener;
        mDataList = list;
        initWordIndexMap();
    }

    /**
     * 初始化排序所需的Map
     */
    private synchronized void initWordIndexMap() {
        if (wordIndex == null) { wordIndex = new LinkedHashMap<>(); }
        //清空Map重新赋值
        wordIndex.clear();
        // Spellings [a, a, b, #] give {a=0, b=2, #=3}. A spelling that appears again after another
        // one keeps its first place in the order but takes the later index, since putting an
        // existing key into a LinkedHashMap keeps its position.
        for(int i=0; i<mDataList.size(); i++) {
            PhoneContactEntity base = mDataList.get(i);
            if(i == 0){
                wordIndex.put(base.getFirstSpell(),0);
                continue;
            }
            PhoneContactEntity base1 = mDataList.get(i - 1);
            if(base1 == null || !base.getFirstSpell().equals(base1.getFirstSpell())){
                wordIndex.put(base.getFirstSpell(),i);
                continue;
            }
        }
    }

    /**
     * 返回WordIndexMap
     */
    synchronized LinkedHashMap<String, Integer> getWordArray() {
        // Returns the live map, not a copy, so a later rebuild changes what the caller holds.
        return wordIndex;
    }

    /**
     * 刷新列表
     */
    void notifyList() {
        // The index is rebuilt before the redraw so the headers and the side bar match the new
        // contents.
        initWordIndexMap();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_new_friend, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final PhoneContactEntity entity = mDataList.get(i);
        // The header shows only where the spelling differs from the row above. The first row
        // always has one unless its spelling is empty.
        if(i != 0 && entity.getFirstSpell().equals(mDataList.get(i-1).getFirstSpell())){
            viewHolder.firstSpell.setVisibility(View.GONE);
        } else if (!StringUtil.isEmpty(entity.getFirstSpell())) {
            viewHolder.firstSpell.setVisibility(View.VISIBLE);
            viewHolder.firstSpell.setText(entity.getFirstSpell().toUpperCase());
        } else {
            viewHolder.firstSpell.setVisibility(View.GONE);
        }
        // Every branch sets text, colour, background and listener, so a recycled holder keeps
        // nothing from its previous row.
        if(entity.isRegistered()){
            viewHolder.tips.setVisibility(View.VISIBLE);
            if(entity.isFriendShip()){
                viewHolder.accept.setTextColor(UI.getColor(R.color.tips_color));
                viewHolder.accept.setText(UI.getString(R.string.has_been_accepted));
                viewHolder.accept.setBackgroundColor(UI.getColor(R.color.transparent));
                // Contacts who are already friends get plain text with no tap action.
                viewHolder.accept.setOnClickListener(null);
            }else {
                viewHolder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
                viewHolder.accept.setText(UI.getString(R.string.add));
                viewHolder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
                viewHolder.accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.itemClick(id_add, entity);
                        }
                    }
                });
            }
        }else {
            // Unregistered numbers hide the nickname line and offer an invite.
            viewHolder.tips.setVisibility(View.GONE);
            viewHolder.accept.setTextColor(UI.getColor(R.color.bg_5277ff));
            viewHolder.accept.setText(UI.getString(R.string.invite));
            viewHolder.accept.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
            viewHolder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){ itemClickListener.itemClick(id_invite,entity); }
                }
            });
        }
        // The title is the name chosen by the presenter: the address-book name, or else the
        // nickname.
        viewHolder.nick.setText(entity.getLocalname());
        viewHolder.head.setImage(entity.getHeadImg());
        viewHolder.tips.setText(entity.getNickname());
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){ itemClickListener.itemClick(R.id.ll_layout,entity); }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nick, tips, accept, firstSpell;
        CircleImageView head;
        public RelativeLayout layout;
        ViewHolder(View itemView) {
            super(itemView);
            head = (CircleImageView) itemView.findViewById(R.id.iv_head);
            nick = (TextView) itemView.findViewById(R.id.tv_nick);
            tips = (TextView) itemView.findViewById(R.id.tv_apply);
            accept = (TextView) itemView.findViewById(R.id.tv_accept);
            layout = (RelativeLayout) itemView.findViewById(R.id.ll_layout);
            firstSpell = (TextView) itemView.findViewById(R.id.tv_depart);
        }
    }
}
