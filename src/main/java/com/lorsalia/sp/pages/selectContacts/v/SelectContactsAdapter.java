/*
 * RecyclerView adapter for the contact picker. It shows a letter header above the first row of
 * each first-pinyin group, highlights the search text in each name, and gives every row a
 * checkbox. checkedMap holds the parallelIds of checked contacts. Its value is the row position
 * where the contact was checked, or -1 for a preselected contact, which is drawn checked, greyed
 * out and unclickable. Every user check change is reported to the CheckChangedListener. wordIndex
 * maps each first letter to its first row for the side bar. Rows with the same letter are expected
 * to be adjacent, because both the headers and wordIndex compare each row only with the one before
 * it.
 */
package com.lorsalia.sp.pages.selectContacts.v;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.listener.CheckChangedListener;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectContactsAdapter extends RecyclerView.Adapter<SelectContactsAdapter.ViewHolder> {

    private List<ContactListEntity> mDataList;
    private ItemClickListener itemClickListener;
    private CheckChangedListener checkChangedListener;
    private ContactListEntity defaultData;
    /**
     * parallelId to the position where the contact was checked, or -1 for locked rows;
     * cancelChecked relies on the position to rebind the right row.
     */
    private HashMap<String, Integer> checkedMap;
    /**
     * Stays 0 when built for invitations; only the remove action changes the checkbox drawable.
     */
    private int action;
    private LinkedHashMap<String, Integer> wordIndex;

    private String searchContent = "";

    /**
     * Locks both defaultData and the current user, so neither can be unchecked, but only when
     * defaultData is not null.
     */
    SelectContactsAdapter(List<ContactListEntity> dataList, ContactListEntity defaultData, ItemClickListener itemClickListener,
                          CheckChangedListener checkedChangedListener, int action) {
        this.itemClickListener = itemClickListener;
        this.checkChangedListener = checkedChangedListener;
        this.mDataList = dataList;
        this.defaultData = defaultData;

        checkedMap = new HashMap<>();
        if (this.defaultData != null) {
            checkedMap.put(this.defaultData.getParallelId(), -1);
            checkedMap.put(Cache.currentUser, -1);
        }

        initWordIndexMap();
        this.action = action;
    }

    /**
     * Used for invitations: existing group members found in the list are locked as already
     * checked.
     */
    SelectContactsAdapter(List<ContactListEntity> dataList, List<ContactListEntity> intentMembers,
                          ItemClickListener itemClickListener, CheckChangedListener checkedChangedListener) {
        this.itemClickListener = itemClickListener;
        this.checkChangedListener = checkedChangedListener;
        this.mDataList = dataList;

        this.checkedMap = new HashMap<>();
        inviteJoinGroupHandle(intentMembers);

        initWordIndexMap();
    }

    void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    /**
     * Indexes the list by parallelId, then locks each existing member present in it; members
     * missing from the list are skipped.
     */
    private void inviteJoinGroupHandle(List<ContactListEntity> intentMembers) {
        HashMap<String, ContactListEntity> cache = new HashMap<>();
        for (int i = 0; i < mDataList.size(); i++) {
            ContactListEntity data = mDataList.get(i);
            cache.put(data.getParallelId(), data);
        }

        for (ContactListEntity data : intentMembers) {
            ContactListEntity contactListEntity = cache.get(data.getParallelId());
            if (contactListEntity != null) checkedMap.put(contactListEntity.getParallelId(), -1);
        }
    }

    /**
     * Drops the mark and rebinds the row at the stored position, so its checkbox is redrawn
     * unchecked; a contact that is not marked is ignored.
     */
    void cancelChecked(ContactListEntity entity) {
        if (entity == null) return;
        Integer index = checkedMap.get(entity.getParallelId());
        if (index != null) {
            checkedMap.remove(entity.getParallelId());
            notifyItemChanged(index);
        }
    }

    /**
     * Records the first row of each letter run, e.g. letters a,a,b,c,c give {a:0, b:2, c:3}. A
     * letter that came back later would keep its first place in the order but take the later
     * index.
     */
    private synchronized void initWordIndexMap() {
        if (wordIndex == null) {
            wordIndex = new LinkedHashMap<>();
        }
        wordIndex.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            ContactListEntity data = mDataList.get(i);
            ContactListEntity prevData = i == 0 ? null : mDataList.get(i - 1);
            if (prevData == null || !data.getFirstPinyin().equals(prevData.getFirstPinyin())) {
                wordIndex.put(data.getFirstPinyin(), i);
            }
        }
    }

    LinkedHashMap<String, Integer> getWordArray() {
        return wordIndex;
    }

    /**
     * Rebuilds the letter index before the full refresh, since a search changes the rows.
     */
    void notifyList() {
        initWordIndexMap();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_contact, null));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ContactListEntity data = mDataList.get(position);
        // A header appears on row 0 and wherever the letter differs from the previous row.
        if (position == 0 || !(data.getFirstPinyin().equals(mDataList.get(position - 1).getFirstPinyin()))) {
            holder.divideText.setVisibility(View.VISIBLE);
            holder.divideText.setText(data.getFirstPinyin().toUpperCase());
        } else {
            holder.divideText.setVisibility(View.GONE);
        }
        // A non-empty remark is shown in place of the nickname.
        String nick = StringUtil.isEmpty(data.getRemarks()) ? data.getNickname() : data.getRemarks();
        // the search text is matched literally, not as a regular expression
        int start = nick.indexOf(searchContent);
        // Only the first, case-sensitive match is coloured. The rest of the name is HTML-encoded,
        // so markup in a name shows as text. For example, "Annabel" with "na" becomes "An", a
        // coloured "na", then "bel".
        nick = start < 0 ? TextUtils.htmlEncode(nick) : TextUtils.htmlEncode(nick.substring(0, start))
                + StringUtil.toHtmlTextThemeColorStr(searchContent)
                + TextUtils.htmlEncode(nick.substring(start + searchContent.length()));
        holder.nick.setText(Html.fromHtml(nick));
        if (action == SelectContactsActivity.ACTION_REMOVE_GROUP_MEMBERS) {
            holder.checked.setButtonDrawable(R.drawable.selector_del_checked_box_style);
        } else {
            holder.checked.setButtonDrawable(R.drawable.selector_checked_box_style);
        }

        // Holders are reused, so the old listeners are cleared before setChecked; otherwise the
        // previous row's listener would fire and change checkedMap for another contact.
        holder.checked.setOnCheckedChangeListener(null);
        holder.click.setOnClickListener(null);
        // Resets the enabled state, text colour, avatar and alpha that a locked row may have left
        // on this holder.
        holder.checked.setEnabled(true);
        holder.nick.setTextColor(UI.getColor(R.color.text_color));
        holder.head.setImage(data.getHeadImg(), 1);
        holder.checked.setAlpha(1);
        Integer integer = 0;
        // No entry means unchecked, a position means checked by the user, and -1 means locked.
        if (checkedMap.get(data.getParallelId()) == null) {
            holder.checked.setChecked(false);
        } else {
            integer = checkedMap.get(data.getParallelId());
            holder.checked.setChecked(true);
            if (integer != null && integer == -1) {
                holder.checked.setButtonDrawable(R.drawable.selector_checked_box_style_false);
                holder.checked.setEnabled(false);
                holder.nick.setTextColor(UI.getColor(R.color.tips_color));
                holder.head.setImage(data.getHeadImg(), 0.5f);
                holder.checked.setAlpha(0.5f);
            }
        }

        // Locked rows get no listeners, so neither the checkbox nor a tap on the row can change
        // them.
        if (integer != null && integer == -1) return;

        // Stores this row's position, so cancelChecked can later refresh the same row.
        holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedMap.put(data.getParallelId(), position);
                } else {
                    checkedMap.remove(data.getParallelId());
                }
                if (checkChangedListener != null) {
                    checkChangedListener.checkChanged(R.id.cb_checked, isChecked, data);
                }
            }
        });

        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the checkbox here also fires the listener above, so the map update and
                // report are repeated; SelectedContactsView ignores adding a contact it already
                // holds and removing one it does not hold.
                holder.checked.setChecked(!holder.checked.isChecked());
                boolean isChecked = holder.checked.isChecked();

                if (isChecked) {
                    checkedMap.put(data.getParallelId(), position);
                } else {
                    checkedMap.remove(data.getParallelId());
                }
                if (checkChangedListener != null) {
                    checkChangedListener.checkChanged(R.id.cb_checked, isChecked, data);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Holds one row's avatar, name, letter header, tappable row area and checkbox.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView head;
        TextView nick, divideText;
        LinearLayout click;
        CheckBox checked;

        ViewHolder(View view) {
            super(view);

            head =  view.findViewById(R.id.iv_head);
            nick = view.findViewById(R.id.tv_nick);
            divideText = view.findViewById(R.id.tv_apart);
            click = view.findViewById(R.id.ll_click);
            checked = view.findViewById(R.id.cb_checked);

        }
    }
}
