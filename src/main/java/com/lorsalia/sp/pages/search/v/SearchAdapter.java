/*
 * RecyclerView adapter for both search modes, chosen by setAction; every row uses the same
 * contact-list layout. In user mode each row shows a server user, with an add button when that
 * user is not yet a friend. In contact/group mode the rows are contacts followed by groups, with a
 * section header on the first row of each section and the search key highlighted in names.
 * updateList counts the contacts and groups, and these counts decide whether a header shows an
 * arrow and reacts to clicks. Clicks are passed to the ItemClickListener together with one of the
 * action ids.
 */
package com.lorsalia.sp.pages.search.v;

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
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.friendCard.v.UserEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private List<SearchEntity> mDataList;
    /**
     * These action ids are passed to ItemClickListener.itemClick, and SearchActivity routes clicks
     * by comparing against these fields.
     */
    int id_add = 74565;
    int id_contact_title = 4552244;
    int id_group_title = 344866;
    int id_contact_click = 1663177541;
    int id_group_click = 1663177542;
    /**
     * Binding a header overwrites this from the section counts, so a true value set through
     * isAllowClickTitle does not on its own decide the arrow.
     */
    private boolean isAllowClickTitle = true;
    private int action;
    private String searchKey = "";
    private ItemClickListener itemClickListener;
    /**
     * Section sizes counted by updateList. A count of 5 or more makes that section's header show
     * an arrow and respond to clicks.
     */
    private int contactCount = 0;
    private int groupCount = 0;

    SearchAdapter(List<SearchEntity> list, ItemClickListener listener) {
        itemClickListener = listener;
        // The caller's list instance is kept rather than copied, so the activity and updateList
        // both write to the same list.
        mDataList = list;
    }

    void setAction(int action) {
        this.action = action;
    }

    void setSearchKey(String key) {
        searchKey = key;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_contact_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SearchEntity tmp = mDataList.get(position);

        // Rows are drawn only for the two known actions; any other action leaves the bound views
        // as inflated or recycled.
        if(action == IntentAction.ACTION_SEARCH_APP_USER) {
            holder.divide.setVisibility(View.GONE);
            updateAccurateUser(tmp, holder);
        } else if(action == IntentAction.ACTION_SEARCH_MY_FRIEND_AND_GROUP) {
            updateMyFriendAndGroup(tmp, holder, position);
        }
    }

    /**
     * Passing false zeroes both counts, so headers bound afterwards hide their arrows and ignore
     * clicks until updateList recounts.
     */
    void isAllowClickTitle(boolean allow) {
        isAllowClickTitle = allow;
        if(!allow) {
            groupCount = 0;
            contactCount = 0;
        }
    }

    void updateList(List<SearchEntity> list) {
        // Copies the entries into the shared list and counts each type. For example, 5 contacts
        // and 2 groups give contactCount 5 and groupCount 2, so only the contact header becomes
        // clickable.
        mDataList.clear();
        mDataList.addAll(list);
        contactCount = 0;
        groupCount = 0;
        for(SearchEntity tmp : list) {
            if (tmp.getItemType() == DTConstant.ChatType.SINGLE) {
                contactCount++;
            } else if (tmp.getItemType() == DTConstant.ChatType.GROUP) {
                groupCount++;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    private void updateMyFriendAndGroup(final SearchEntity entity, ViewHolder holder, final int position) {
        // Every row starts with its header visible and the name padded down by the header height.
        // Rows that are not the first of a section undo both, which is needed because holders are
        // recycled.
        holder.divide.setVisibility(View.VISIBLE);
        holder.nick.setPadding(0, holder.divideHeight, 0, 0);

        // Row 0 is a contact only when contacts exist, because the presenter always puts contacts
        // before groups.
        if(position == 0 && entity.getItemType() == DTConstant.ChatType.SINGLE) {
            holder.divideText.setText(UI.getString(R.string.contact_person));
            // contactCount counts the list given to updateList, which the presenter caps at five.
            // It therefore reaches 5 only when that section was full or truncated; 4 contacts, for
            // example, show no arrow.
            isAllowClickTitle = contactCount < 5 ? false : true;
            holder.divideArrow.setVisibility(isAllowClickTitle ? View.VISIBLE : View.GONE);

            //联系人搜索的标题
            holder.divide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null && contactCount >= 5) {
                        itemClickListener.itemClick(id_contact_title,null);
                    }
                }
            });
        } else if(position == 0 || (entity.getItemType() == DTConstant.ChatType.GROUP
                &&  mDataList.get(position-1).getItemType() == DTConstant.ChatType.SINGLE)) {
            //一开始或者是第一个群组展示,是否展示群组标题
            isAllowClickTitle = groupCount < 5 ? false : true;
            // Same rule as for the contact header, using groupCount; the click listener checks the
            // count again when clicked.
            holder.divideArrow.setVisibility(isAllowClickTitle ? View.VISIBLE : View.GONE);
            holder.divideText.setText(UI.getString(R.string.group));
            holder.divide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null && groupCount >= 5) {
                        itemClickListener.itemClick(id_group_title,null);
                    }
                }
            });
        } else {
            //需要除第一项展示的标题
            holder.divide.setVisibility(View.GONE);
            // The listener is cleared because a recycled holder may still carry a header listener
            // from an earlier position.
            holder.divide.setOnClickListener(null);
            holder.nick.setPadding(0, 0, 0, 0);
        }

        if(entity.getItemType() == DTConstant.ChatType.SINGLE) {
            final ContactListEntity tmp = entity.getContactUser();
            // Only the first case-sensitive occurrence of the key is highlighted. The key is
            // matched literally, so the key "a.b" matches only "a.b". The result is
            // parsed by Html.fromHtml.
            String name = highlightKey(tmp.getRemarks());
            holder.nick.setText(Html.fromHtml(name));

            // Row clicks report the entry itself, so the activity can read its contact or group
            // id.
            holder.head.setImagesData(tmp.getHeadImg());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.itemClick(id_contact_click,entity);
                    }
                }
            });
        } else if(entity.getItemType() == DTConstant.ChatType.GROUP) {
            final GroupListEntity group = entity.getGroup();
            // Group names get the same highlighting as contact remarks.
            String name = highlightKey(group.getGroupName());
            holder.nick.setText(Html.fromHtml(name));

            holder.head.setImagesData(group.getHeadImg());
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.itemClick(id_group_click,entity);
                    }
                }
            });
        }
    }

    private String highlightKey(String text) {
        // Each piece is HTML-escaped before joining, so markup characters in names show as text.
        // For example, "Tom&Ann" with key "Ann" becomes "Tom&amp;", then the themed "Ann", then an
        // empty tail.
        int index = text.indexOf(searchKey);
        if(index < 0) {
            return TextUtils.htmlEncode(text);
        }
        return TextUtils.htmlEncode(text.substring(0, index))
                + StringUtil.toHtmlTextThemeColorStr(TextUtils.htmlEncode(searchKey))
                + TextUtils.htmlEncode(text.substring(index + searchKey.length()));
    }

    private void updateAccurateUser(final SearchEntity contacts, ViewHolder holder) {
        final UserEntity tmp = contacts.getNetUser();

        // Non-friends get a themed Add button that reports id_add. For friends the button is
        // hidden, which also resets recycled holders.
        if(!tmp.isFriendRelation()) {
            holder.click.setVisibility(View.VISIBLE);
            holder.click.setTextColor(UI.getColor(R.color.theme_color));
            holder.click.setText(UI.getString(R.string.add));
            holder.click.setBackground(UI.getDrawable(R.drawable.selector_new_friend_accept_view_bg));
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.itemClick(id_add,contacts);
                    }
                }
            });
        } else {
            holder.click.setVisibility(View.GONE);
        }

        holder.nick.setText(tmp.getNickname());
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    // Row clicks report the layout's resource id as the action id.
                    itemClickListener.itemClick(R.id.ll_layout,contacts);
                }
            }
        });
    }

    /**
     * Caches the row views. The constructor fixes the header height at 40 dp, and the same value
     * is used as the name's top padding while a header is shown.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        HeadImageView head;
        TextView nick;
        RelativeLayout divide;
        TextView divideText;
        ImageView divideArrow;
        TextView click;
        public RelativeLayout layout;
        int divideHeight = UI.dip2px(40);

        ViewHolder(View view) {
            super(view);
            head = (HeadImageView) view.findViewById(R.id.iv_head);
            nick = (TextView) view.findViewById(R.id.tv_nick);
            divide = (RelativeLayout) view.findViewById(R.id.rl_depart);
            ViewGroup.LayoutParams tmp = divide.getLayoutParams();
            tmp.height = divideHeight;
            divide.setLayoutParams(tmp);
            divideText = (TextView) view.findViewById(R.id.tv_depart);
            divideText.setTextSize(16);
            divideText.setTextColor(UI.getColor(R.color.text_color));
            divideArrow = (ImageView) view.findViewById(R.id.iv_arrow);
            click = (TextView) view.findViewById(R.id.tv_click);
            layout = (RelativeLayout) view.findViewById(R.id.ll_layout);
        }
    }
}
