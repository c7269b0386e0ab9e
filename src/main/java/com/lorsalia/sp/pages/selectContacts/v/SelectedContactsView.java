/*
 * Bottom bar of the contact picker: a horizontal row of avatars for the picked contacts and a
 * submit button that shows their count. addUser and removeUser change selectedList and the avatar
 * row together, so a contact's index in the list is also its avatar's index in box. changeBt
 * refreshes the button after each change. setAction chooses the labels, and setCurrentCount sets
 * the existing members that count toward the 50-contact limit. A submit with at least one pick
 * hands the list to the ItemClickListener.
 */
package com.lorsalia.sp.pages.selectContacts.v;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactsView extends RelativeLayout implements View.OnClickListener {

    private Context mContext;

    private HorizontalScrollView scroll;
    private LinearLayout box;
    private TextView submit;

    private List<ContactListEntity> selectedList;
    private ItemClickListener itemClickListener;

    /**
     * Label when nothing is picked; selectedStr is formatted with the picked count otherwise, and
     * setAction replaces both.
     */
    private String unNormalStr = UI.getString(R.string.completed);
    private String selectedStr = UI.getString(R.string.completed_x_number);

    /**
     * currentCount counts existing group members toward this limit. For example, with currentCount
     * 45 an add still passes while 4 or fewer contacts are picked.
     */
    private int maxCount = 50;

    /**
     * Existing group members, set by the screen for invitations and added to the picked count when
     * the limit is checked.
     */
    private int currentCount = 0;

    /**
     * Set only for member removal, where a non-empty selection turns the button red.
     */
    private int mAction = 0;

    public SelectedContactsView(Context context) {
        this(context, null);
    }

    public SelectedContactsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedContactsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        selectedList = new ArrayList<>();
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_select_contacts_bottom, this, true);

        scroll = findViewById(R.id.scroll);
        box = findViewById(R.id.ll_box);
        submit = findViewById(R.id.tv_submit);
        // Sets the button's starting look for an empty selection, with the default label.
        changeBt();

        submit.setOnClickListener(this);
    }

    /**
     * Group creation keeps the label init already set; the other actions set their own label right
     * away.
     */
    public void setAction(int action) {
        if (action == SelectContactsActivity.ACTION_CREATE_GROUP) {
            unNormalStr = UI.getString(R.string.completed);
            selectedStr = UI.getString(R.string.completed);
        } else if (action == SelectContactsActivity.ACTION_INVITE_TO_JOIN_GROUP) {
            unNormalStr = UI.getString(R.string.invite);
            submit.setText(unNormalStr);
            selectedStr = UI.getString(R.string.invite_x);
        } else {
            if (action == SelectContactsActivity.ACTION_REMOVE_GROUP_MEMBERS) {
                mAction = action;
                unNormalStr = UI.getString(R.string.remove);
                submit.setText(unNormalStr);
                selectedStr = UI.getString(R.string.removed_x);
            }
        }
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    /**
     * Null and already-picked contacts are ignored. The limit is checked before adding: with
     * currentCount 0, the 50th add passes (49 < 50) and the 51st throws, and the caller then
     * unchecks the row.
     */
    public void addUser(ContactListEntity entity) throws SpException {
        if (entity == null) return;
        if (selectedList.contains(entity)) return;
        if (selectedList.size() + currentCount >= maxCount) throw new SpException(SpError.EXCEED_LIMIT_ERROR);

        selectedList.add(entity);

        CircleImageView imgView = createImgView(entity.getHeadImg());

        box.addView(imgView);

        updateScroll();

        changeBt();
    }

    private void updateScroll() {
        // The scroll is delayed 100 ms so it runs after the new avatar has been added to box; it
        // runs on the main thread, as fullScroll moves the focus.
        scroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * The list and the avatar row are appended in step, so removing both at the same index keeps
     * them aligned; an unknown contact is ignored.
     */
    public void removeUser(ContactListEntity entity) {
        if (entity == null) return;
        int index = selectedList.indexOf(entity);
        if (index == -1) return;

        selectedList.remove(index);

        box.removeViewAt(index);

        changeBt();
    }

    /**
     * With picks, the count fills the label, e.g. 3 picks while inviting formats selectedStr with
     * 3 in white text. Without picks, the button shows unNormalStr in the tips colour on the
     * inactive background.
     */
    private void changeBt() {
        if (selectedList.size() > 0) {
            submit.setText(String.format(selectedStr, selectedList.size()));
            submit.setTextColor(UI.getColor(R.color.white));
            if (mAction == SelectContactsActivity.ACTION_REMOVE_GROUP_MEMBERS) {
                submit.setBackgroundResource(R.drawable.button_red);
            } else {
                submit.setBackgroundResource(R.drawable.button_fillet);
            }
        } else {
            submit.setText(unNormalStr);
            submit.setTextColor(UI.getColor(R.color.tips_color));
            submit.setBackgroundResource(R.drawable.button_false);
        }
    }

    /**
     * Builds a 45 dp square avatar with a 15 dp left margin, so the avatars are spaced along the
     * row.
     */
    private CircleImageView createImgView(String headImg) {
        CircleImageView imgView = new CircleImageView(mContext);
        int dimens = UI.getDimens(R.dimen.dimen_45_dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimens, dimens);
        params.leftMargin = UI.dip2px(15);
        imgView.setLayoutParams(params);
        imgView.setImage(headImg);
        return imgView;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // An empty selection sends nothing. Otherwise the listener gets this view's id,
                // which the screen matches as selected_submit, together with the list object
                // itself.
                if (selectedList.size() == 0) return;
                if (itemClickListener != null) {
                    itemClickListener.itemClick(getId(), selectedList);
                }
                break;
        }
    }
}
