/*
 * Feeds the @-member picker: it binds each ContactListEntity to a row with avatar, letter header
 * and display name, highlighting the search key inside the name. It also keeps a map from each
 * first-pinyin letter to the row where that run begins, plus a count of non-robot rows, both
 * rebuilt from the same list in the constructor and in notifyList. Robot entries get their own
 * header but stay out of the map and the count. Row taps go back through ItemClickListener with
 * the entity attached.
 */
package com.lorsalia.sp.pages.groupDetail.atGroupList.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtGroupListAdapter extends RecyclerView.Adapter<AtGroupListAdapter.ViewHolder> {

    private ItemClickListener itemClickListener;

    private List<ContactListEntity> mDataList;
    private LinkedHashMap<String, Integer> wordIndex;

    private String searchContent = "";
    private String groupId;
    /**
     * Non-robot rows counted in the last rebuild; the "-1" row counts too unless its first pinyin
     * is the robot marker.
     */
    private int userCount;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * 通过 @ 弹出框点击查询会有机器人被查询出来
     */
    public static final String ROBOT_ = "#robot";
    private static final String TAG = "AtGroupListAdapter";

    AtGroupListAdapter(List<ContactListEntity> list, ItemClickListener il){
        itemClickListener = il;
        mDataList = list;
        initWordIndexMap();
    }

    /**
     * 注意，为了关联查询的时候正常显示索引条，
     * 所以在初始化或是更新数据的时候，需要确保没有robot 的出现，这个逻辑需要注意，配合搜索方法中的索引条更新
     */
    private synchronized void initWordIndexMap(){
        if(wordIndex == null){
            wordIndex = new LinkedHashMap<>();
        }

        wordIndex.clear();
        userCount = 0;

        for (int i = 0; i < mDataList.size(); i++) {
            ContactListEntity entity = mDataList.get(i);

            // An entry is a robot when its parallel id ends with ROBOT_ or its first pinyin equals
            // it.
            if((entity.getParallelId().endsWith(ROBOT_) ||
                    entity.getFirstPinyin().equals(ROBOT_))){
                // 机器人不计数，也不进入索引
            }else{
                userCount ++;

                ContactListEntity entity_pre;
                if(i == 0){
                    entity_pre = null;
                }else{
                    entity_pre = mDataList.get(i -1);
                }

                // Only the first row of each run of equal first pinyin is recorded; rows A, A, B,
                // robot give {A=0, B=2} and userCount 3. The row above is compared even when it is
                // a robot.
                if(entity_pre == null || !entity.getFirstPinyin().equals(entity_pre.getFirstPinyin())){
                    wordIndex.put(entity.getFirstPinyin(), i);
                }
            }
        }
    }

    /**
     * Returns the map itself, which notifyList clears and refills in place.
     */
    LinkedHashMap<String, Integer> getWordArray(){
        return wordIndex;
    }

    void notifyList(){
        initWordIndexMap();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_at_group_list, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
        final ContactListEntity entity = mDataList.get(position);

        // The "-1" row is the mention-everyone entry: no avatar, no header, 40dp tall.
        if(entity.getParallelId().equals("-1")){
            viewHolder.head.setVisibility(View.GONE);
            viewHolder.divideText.setVisibility(View.GONE);

            ViewGroup.LayoutParams params = viewHolder.click.getLayoutParams();
            params.height = UI.dip2px(40);
            viewHolder.click.setLayoutParams(params);

            // With 5 counted rows the label reads (4), since userCount includes this "-1" row.
            String s = "@" + UI.getString(R.string.all_people) + "(" + (userCount -1) + ")";
            viewHolder.nick.setText(s);
        }else{
            // Holders are recycled, so this branch restores the avatar and the 54dp height that
            // the "-1" branch may have changed.
            viewHolder.head.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = viewHolder.click.getLayoutParams();
            params.height = UI.dip2px(54);
            viewHolder.click.setLayoutParams(params);

            // A header shows on the first row and wherever the first pinyin changes from the row
            // above; the robot run gets a fixed title instead of a letter.
            if (position == 0 || !entity.getFirstPinyin().equals(mDataList.get(position - 1).getFirstPinyin())) {
                viewHolder.divideText.setVisibility(View.VISIBLE);
                if (entity.getFirstPinyin().equals(ROBOT_)) {
                    viewHolder.divideText.setText("智能机器人");
                } else {
                    viewHolder.divideText.setText(entity.getFirstPinyin().toUpperCase());
                }
            } else {
                viewHolder.divideText.setVisibility(View.GONE);
            }

            String nickname = entity.getNickname();
            String remark = entity.getRemarks();
            String id = entity.getParallelId();
            String groupName = null;
            if(getGroupId() != null){
                // Looked up in the local database on every bind; the group nick is written back
                // onto the entity so a later tap returns it.
                ContactListEntity li = SpDaoUtils.getInstance().queryMemberByGroupId(getGroupId(), id);
                if(li != null){
                    groupName = li.getGroupNick();
                    entity.setGroupNick(groupName);
                }
            }

            UI.logE(TAG, "nickname: " + nickname + ",remark: " + remark + ",groupNickname: " + groupName);

            String nick = UI.getNickName(remark, groupName, nickname);
            // Falls back to the parallel id when no name resolves.
            if(StringUtil.isEmpty(nick)){
                nick = entity.getParallelId();
            }

            // 搜索内容按字面匹配，不作为正则
            nick = TextUtils.htmlEncode(nick);
            String encodedSearch = TextUtils.htmlEncode(searchContent);
            // Name and key are both HTML-encoded before matching, so a key "&" finds "&amp;" in
            // the encoded name; only the first match is wrapped in the theme-colour markup.
            nick = nick.replaceFirst(Pattern.quote(encodedSearch), Matcher.quoteReplacement(StringUtil.toHtmlTextThemeColorStr(searchContent)));
            viewHolder.nick.setText(Html.fromHtml(nick));
        }

        // Set for both kinds of row, though the avatar is hidden on the "-1" row.
        viewHolder.head.setImage(entity.getHeadImg(), 1.0f);
        viewHolder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    // Reports the view id R.id.ll_layout, which AtGroupListActivity switches on.
                    itemClickListener.itemClick(R.id.ll_layout, entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView head;
        TextView nick;
        TextView divideText;
        LinearLayout click;

        ViewHolder(View view){
            super(view);

            head = view.findViewById(R.id.iv_head);
            nick = view.findViewById(R.id.tv_nick);
            divideText = view.findViewById(R.id.tv_apart);
            click = view.findViewById(R.id.ll_click);
        }
    }

}
