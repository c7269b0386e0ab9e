/*
 * Feeds the contact list RecyclerView from a list it shares with the caller, keeping two header
 * rows, new friends and my group, at positions 0 and 1 ahead of the friends. After each refill the
 * headers are inserted again and a map from first pinyin letter to starting position is rebuilt
 * for the side bar. Rows show a letter divider where a new letter run starts, and taps report a
 * click id that tells headers from friends. Runs are found only by comparing neighbours, so the
 * friends must arrive grouped by first letter.
 */
package com.lorsalia.sp.pages.contactList.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 通讯录 适配器Adapter
 */

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {

    private ItemClickListener itemClickListener;
    /**
     * Click ids for the two header rows, compared by the listener against the value itemClick
     * receives. Friend rows report R.id.ll_layout instead.
     */
    public int id_new_friend = 0x12345;
    public int id_my_group = 0x12346;
    private List<ContactListEntity> mDataList;
    private LinkedHashMap<String,Integer> wordIndex;


    ContactListAdapter(List<ContactListEntity> data,ItemClickListener itemClickListener) {
        this.itemClickListener=itemClickListener;
        mDataList = data;
        // The headers go in at indices 0 and 1 and shift anything already in the list down by two.
        mDataList.add(0,new ContactListEntity(UI.getString(R.string.new_friends),R.mipmap.contacts_icon_addfriends));
        mDataList.add(1,new ContactListEntity(UI.getString(R.string.my_group),R.mipmap.contacts_icon_mygroup));

        String nickname;
        if (Cache.userData == null) {
            nickname = Cache.currentUser;
        } else {
            nickname = Cache.userData.getNickname();
        }
        initWordIndexMap();
    }

    /**
     * Maps each first pinyin letter to the adapter position where that letter's run starts. The
     * scan starts at 2, and index 2 always starts a run.
     */
    private synchronized void initWordIndexMap() {
        // Created on first use and then cleared in place, so a holder of the map from getWordArray
        // sees each rebuild.
        if(wordIndex == null){
            wordIndex = new LinkedHashMap<>();
        }
        wordIndex.clear();
        // Example: headers at 0 and 1, then friends A, A, B at 2 to 4, gives {"A":2, "B":4}.
        for(int i = 2; i < mDataList.size();i++){
            ContactListEntity entity = mDataList.get(i);
            // A null row is skipped and never starts a run. A null row above also causes the next
            // row to be skipped, so that row's letter is not recorded at its position.
            if(entity == null){
                continue;
            }
            ContactListEntity upEntity = mDataList.get(i - 1);
            if(upEntity == null){
                continue;
            }
            // The comparison is case-sensitive, so "a" right after "A" starts a new run.
            if(i == 2 || !entity.getFirstPinyin().equals(upEntity.getFirstPinyin())){
                wordIndex.put(entity.getFirstPinyin(),i);
            }
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    LinkedHashMap<String,Integer> getWordArray(){
        return wordIndex;
    }

    void notifyList(){
        // The caller must first clear the shared list and refill it with friends only; these
        // inserts restore the headers before indexing. Example: a refill of 3 friends becomes 5
        // rows, with the friends at positions 2 to 4.
        mDataList.add(0,new ContactListEntity(UI.getString(R.string.new_friends),R.mipmap.contacts_icon_addfriends));
        mDataList.add(1,new ContactListEntity(UI.getString(R.string.my_group),R.mipmap.contacts_icon_mygroup));
        initWordIndexMap();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        HeadImageView head;
        TextView nick, divideText;
        public RelativeLayout layout;
        RelativeLayout divide;

        ViewHolder(View view){
            super(view);
            head = (HeadImageView) view.findViewById(R.id.iv_head);
            nick = (TextView) view.findViewById(R.id.tv_nick);
            divide = (RelativeLayout) view.findViewById(R.id.rl_depart);
            divideText = (TextView) view.findViewById(R.id.tv_depart);

            // Every row uses the same divider background, so it is set once per holder.
            divide.setBackgroundColor(UI.getColor(R.color.bg_color));

            ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);

            // The arrow is hidden on every row.
            arrow.setVisibility(View.GONE);

            layout = (RelativeLayout) view.findViewById(R.id.ll_layout);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_contact_list, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final ContactListEntity entity = mDataList.get(position);
        UI.logE("通讯录-" + "entity："+entity);

        // Header rows and friend rows after the first whose letter matches the row above hide the
        // letter divider. For position 2 and up, position - 1 is always a valid index.
        if (position == 0 || position == 1 || (position > 2 && entity.getFirstPinyin().equals(mDataList.get(position - 1).getFirstPinyin()))) {

            // 本地图标资源优先
            if (entity.getLocalImgRes() == 0) {
                // Zero means no local resource, so the head loads from the entity's image data.
                // Header rows get their local icon from their constructor.
                holder.head.setImagesData(entity.getHeadImg());
            } else {
                holder.head.setImageRes(entity.getLocalImgRes());
            }
            holder.divide.setVisibility(View.GONE);
            holder.nick.setPadding(0, 0, 0, 0);

        } else {
            // Rows that show a divider always load from image data, even if the entity has a local
            // resource.
            holder.head.setImagesData(entity.getHeadImg());
            String choice = entity.getFirstPinyin();
            if (!StringUtil.isEmpty(choice)) {
                // An empty letter leaves the text a recycled holder showed before.
                holder.divideText.setText(choice.toUpperCase());
            }

            holder.divide.setVisibility(View.VISIBLE);
            // Shifts the nickname down 20dp to clear the visible divider. The other branch resets
            // the padding to zero because holders are recycled.
            holder.nick.setPadding(0, UI.dip2px(20),0,0);
        }

        // A one-element array lets the anonymous listener read a value chosen in the branches
        // below.
        final int[] clickId = new int[1];

        if (position == 0) {
            clickId[0] = id_new_friend;
        } else if (position == 1) {
            clickId[0] = id_my_group;
        } else {
            clickId[0] = R.id.ll_layout;
        }

        // A non-empty remark is shown in place of the nickname.
        holder.nick.setText(StringUtil.isEmpty(entity.getRemarks()) ? entity.getNickname() : entity.getRemarks());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener!=null)
                    itemClickListener.itemClick(clickId[0], entity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }
}
