/*
 * Turns a mixed list of search results into a two-section RecyclerView list: contacts first, then
 * groups, each headed by a title row. `updateList` sorts entities into contact and group buckets
 * by chat type. In the default mode it shows at most five of each, and a section header carries an
 * arrow when more exist. Tapping such a header switches `currentMode` and replaces the visible
 * list with that whole bucket. Each row's name is HTML-escaped, and the first occurrence of
 * `mSearchKey` is wrapped in highlight markup; a tap reports the entity to the
 * `ItemClickListener`.
 */
package com.lorsalia.sp.pages.search.common.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAndGroupsAdapter extends RecyclerView.Adapter<UserAndGroupsAdapter.ViewHolder> {

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root, the inflated layout's root attributes are not resolved against the
        // RecyclerView parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_contact, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every row uses the same layout; whether its header shows is decided per position at bind
        // time, not by view type.
        updateMyFriendAndGroup(mList.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        HeadImageView head;
        TextView nick;
        public RelativeLayout layout;
        /**
         * The header height is fixed at 40dp and reused as the top padding of the name while the
         * header is visible.
         */
        int divideHeight = UI.dip2px(40);
        RelativeLayout divide;
        ImageView divideArrow;
        TextView divideText;
        TextView click;

        ViewHolder(View itemView) {
            super(itemView);

            head = itemView.findViewById(R.id.iv_head);
            nick = itemView.findViewById(R.id.tv_nick);
            divide = itemView.findViewById(R.id.rl_depart);

            // The header height is forced here, so the layout file's own height for `rl_depart` is
            // overridden in every holder.
            ViewGroup.LayoutParams layoutParams = divide.getLayoutParams();
            layoutParams.height = divideHeight;
            divide.setLayoutParams(layoutParams);

            divideText = itemView.findViewById(R.id.tv_depart);
            divideText.setTextSize(16);
            divideText.setTextColor(UI.getColor(R.color.text_color));
            divideArrow = itemView.findViewById(R.id.iv_arrow);

            click = itemView.findViewById(R.id.tv_click);
            layout = itemView.findViewById(R.id.ll_layout);
        }
    }


    private ItemClickListener itemClickListener;

    /**
     * This is the list actually shown; `allContacts` and `allGroups` keep the full buckets so a
     * header tap can expand one without another query.
     */
    private List<SearchEntity> mList;
    private List<SearchEntity> allContacts;
    private List<SearchEntity> allGroups;

    private static final int mode_default = 1;
    private static final int mode_contacts = 2;
    private static final int mode_groups = 3;

    /**
     * This persists across `updateList` calls, so after a header tap every later result set is
     * also shown in the expanded single-type mode.
     */
    private int currentMode = mode_default;
    private String mSearchKey = "";

    private int contactCount = 0;
    private int groupCount = 0;

    UserAndGroupsAdapter(List<SearchEntity> mList, String searchKey, ItemClickListener listener){

        this.itemClickListener = listener;
        this.mList = new ArrayList<>();
        this.allContacts = new ArrayList<>();
        this.allGroups = new ArrayList<>();
        setSearchKey(searchKey);
        updateList(mList);
    }

    void updateList(List<SearchEntity> mList){

        this.mList.clear();
        this.mList.addAll(mList);
        this.allContacts.clear();
        this.allGroups.clear();
        this.contactCount = 0;
        this.groupCount = 0;

        // For empty input the buckets and counts stay cleared, and the list is refreshed to show
        // nothing.
        if (this.mList.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        for (SearchEntity entity : mList){

            if (entity.getItemType() == DTConstant.ChatType.SINGLE){
                contactCount ++;
                allContacts.add(entity);
            } else if (entity.getItemType() == DTConstant.ChatType.GROUP){
                groupCount ++;
                allGroups.add(entity);
            }
        }

        // The visible list is rebuilt from the buckets, so entities that are neither SINGLE nor
        // GROUP are dropped and contacts always come before groups. For example, 8 contacts and 3
        // groups in default mode give 5 + 3 = 8 rows.
        this.mList.clear();

        if (currentMode == mode_default) {
            if (contactCount > 5) {
                this.mList.addAll(allContacts.subList(0, 5));
            } else {
                this.mList.addAll(allContacts);
            }
            if (groupCount > 5) {
                this.mList.addAll(allGroups.subList(0, 5));
            } else {
                this.mList.addAll(allGroups);
            }
        } else if (currentMode == mode_contacts) {

            this.mList.addAll(allContacts);

        } else if (currentMode == mode_groups) {

            this.mList.addAll(allGroups);
        }

        notifyDataSetChanged();
    }

    void setSearchKey(String searchKey){

        this.mSearchKey = searchKey;
    }

    private void updateMyFriendAndGroup(final SearchEntity entity, final ViewHolder holder, int position){

        // A recycled holder may have had its header hidden, so visibility and padding are reset
        // before the three cases below decide again.
        holder.divide.setVisibility(View.VISIBLE);
        holder.nick.setPadding(0, holder.divideHeight, 0, 0);
        // A contact at position 0 starts the contact section.
        if (position == 0 && entity.getItemType() == DTConstant.ChatType.SINGLE){
            holder.divideText.setText(UI.getString(R.string.contact_person));
            // The arrow and the tap both need more than five contacts and the default mode, so an
            // already-expanded list cannot be expanded again.
            boolean isAllowClickTitle = contactCount > 5 && currentMode == mode_default;
            holder.divideArrow.setVisibility(isAllowClickTitle ? View.VISIBLE : View.GONE);
            holder.divide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAllowClickTitle) {
                        currentMode = mode_contacts;
                        mList.clear();
                        mList.addAll(allContacts);
                        notifyDataSetChanged();
                    }
                }
            });
        } else if (position == 0 || (entity.getItemType() == DTConstant.ChatType.GROUP && mList.get(position - 1).getItemType() == DTConstant.ChatType.SINGLE)){
            boolean isAllowClickTitle = groupCount > 5 && currentMode == mode_default;
            holder.divideArrow.setVisibility(isAllowClickTitle ? View.VISIBLE : View.GONE);
            holder.divideText.setText(UI.getString(R.string.group));
            holder.divide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAllowClickTitle) {
                        currentMode = mode_groups;
                        mList.clear();
                        mList.addAll(allGroups);
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            holder.divide.setVisibility(View.GONE);
            // The listener is cleared so a recycled former header row no longer switches the mode
            // when tapped.
            holder.divide.setOnClickListener(null);
            holder.nick.setPadding(0, 0, 0, 0);
        }

        if (entity.getItemType() == DTConstant.ChatType.SINGLE) {
            ContactListEntity contact = entity.getContactUser();
            // The text is escaped before it is parsed as HTML.
            String name = TextUtils.htmlEncode(contact.getRemarks());
            String key = TextUtils.htmlEncode(mSearchKey);
            // highlight the search key literally, not as a regular expression
            name = name.replaceFirst(Pattern.quote(key), Matcher.quoteReplacement(StringUtil.toHtmlTextThemeColorStr(key)));
            holder.nick.setText(Html.fromHtml(name));
            holder.head.setImagesData(contact.getHeadImg());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(R.id.tag_user_and_groups_adapter_contact_item_click_id, entity);
                    }

                }
            });
        } else if (entity.getItemType() == DTConstant.ChatType.GROUP) {
            GroupListEntity group = entity.getGroup();
            String name = TextUtils.htmlEncode(group.getGroupName());
            String key = TextUtils.htmlEncode(mSearchKey);
            name = name.replaceFirst(Pattern.quote(key), Matcher.quoteReplacement(StringUtil.toHtmlTextThemeColorStr(key)));
            holder.nick.setText(Html.fromHtml(name));
            holder.head.setImagesData(group.getHeadImg());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.itemClick(R.id.tag_user_and_groups_adapter_group_item_click_id, entity);
                }
            });
        }

    }
}
