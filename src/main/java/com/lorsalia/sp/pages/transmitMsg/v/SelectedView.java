/*
 * Shows the forwarding target picker's top bar: a single search field, or a strip of head images
 * for the entries picked so far beside a search label. Clicks from the bound TransmitMsgAdapter
 * arrive through itemClick: a single click opens the TransmitDialog at once, while a multiple
 * click toggles the entry in a static selection list that add and remove keep in step with the
 * head image strip and the count listener. bindAdapter must run for adapter clicks to arrive; it
 * then starts syncView, which swaps kept entries for the adapter's matching objects off the main
 * thread and rebuilds the strip. onMeasure reserves room for the search label while the multiple
 * box is shown.
 */
package com.lorsalia.sp.pages.transmitMsg.v;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priviren.aimcore.DTConversation;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.news.v.NewsListEntity;
import com.lorsalia.sp.pages.groupList.v.GroupListEntity;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;
import com.lorsalia.sp.views.SearchView;
import com.lorsalia.sp.views.dialogg.IKnowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as click listener for its own search views and head images and as the adapter's
 * ItemClickListener.
 */
public class SelectedView extends RelativeLayout implements android.view.View.OnClickListener, ItemClickListener {

    private Context mContext;
    /**
     * Container for the multiple mode strip; init stretches it to the display width.
     */
    private View mMultipleBox;
    private SearchView mSingleView;
    /**
     * Holds one HeadImageView per picked entry, in the same order as multipleSelectedList.
     */
    private LinearLayout mSelectedView;
    private TextView mSearchTextView;
    private boolean mMultipleSelect;
    private TransmitListEntity singleSelected;
    private DTMessage mTransmitMessage;
    /**
     * Static, so the picked entries outlive a single instance of this view; init only creates the
     * list when it is null.
     */
    private static List<Object> multipleSelectedList;
    private OnSelectedListener mSelectedListener;
    private ItemClickListener mItemClickListener;
    /**
     * Natural width of the search label, taken in updateSearchMode and kept clear for it by
     * childMeasure.
     */
    private int searchMinWidth;
    private TransmitMsgAdapter mAdapter;
    private TransmitDialog dialog;
    private HorizontalScrollView scrollView;
    /**
     * Set false by bindAdapter and true once syncView has finished its rebuild or returned early.
     */
    private boolean initCompleted = false;

    public interface OnSelectedListener {
        void selectedCountChanged(int size);
    }

    public void setSelectedListener(OnSelectedListener listener) {
        this.mSelectedListener = listener;
    }

    public void setTransmitListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public boolean isMultipleSelect() {
        return mMultipleSelect;
    }

    public int getSelectedCount() {
        if(multipleSelectedList == null) {
            return 0;
        }
        return multipleSelectedList.size();
    }

    public synchronized void clearSelected() {
        multipleSelectedList.clear();
        mSelectedView.removeAllViews();
    }

    public static synchronized List<Object> getMultipleSelectedList() {
        return multipleSelectedList;
    }

    /**
     * Keys the kept entries by id: a contact's parallel id, a group's id, or the chat user name of
     * a type 3 entry's conversation. Entries with an empty id or no conversation are left out, and
     * where two entries share an id the later one replaces the earlier in the map.
     */
    public synchronized static HashMap<String, Object> fetchMap(){
        HashMap<String, Object> map = new HashMap<>();
        for(Object object : multipleSelectedList) {
            if(object instanceof TransmitListEntity) {
                TransmitListEntity entity = (TransmitListEntity) object;
                int type = entity.getType();
                String id = "";
                if(type == TransmitListEntity.TYPE_CONTACT) {
                    id = entity.getContactEntity().getParallelId();
                }
                else if(type == TransmitListEntity.TYPE_GROUP) {
                    id = entity.getGroupEntity().getGroupId();
                }
                else if(type == 3) {
                    DTConversation conversation = entity.getLatelyEntity().getConversation();
                    if(conversation == null) {
                        continue;
                    }
                    id = conversation.getChatUserName();
                }
                if(StringUtil.isEmpty(id)) {
                    continue;
                }
                map.put(id, object);
            }
        }
        return map;
    }

    public boolean isInitCompleted() {
        return initCompleted;
    }

    public SelectedView(Context context) {
        super(context);
        init(context);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and starts in single mode with the search icon beside the
     * label. The context is cast to Activity to read the display width, so the view needs an
     * Activity context.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_selected, this, true);
        mMultipleBox = findViewById(R.id.multiple_box);
        int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        mMultipleBox.getLayoutParams().width = width;
        mSingleView = (SearchView) findViewById(R.id.single_search);
        mSelectedView = (LinearLayout) findViewById(R.id.selected_box);
        mSearchTextView = (TextView) findViewById(R.id.search_text);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
        mContext = context;
        if(multipleSelectedList == null) {
            multipleSelectedList = new ArrayList<>();
        }

        // Runs before the listeners are set, which also measures the label and fills
        // searchMinWidth.
        updateSearchMode(false);
        mSearchTextView.setOnClickListener(this);
        mSingleView.setOnClickListener(this);

        Drawable drawable = getResources().getDrawable(R.mipmap.search_icon_search);
        drawable.setBounds(0, 0, UI.getDimens(R.dimen.dimen_15_dp),  UI.getDimens(R.dimen.dimen_15_dp));
        mSearchTextView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * A null adapter returns at once and leaves the strip and initCompleted as they were.
     * Otherwise the adapter gets this view as its click listener and the current mode, the strip
     * is emptied, and syncView rebuilds it from the kept list.
     */
    public void bindAdapter(TransmitMsgAdapter adapter) {
        this.mAdapter = adapter;
        if(this.mAdapter == null) {
            return;
        }
        this.mAdapter.addItemClickListener(this);
        this.mAdapter.setMultipleSelect(mMultipleSelect);
        this.mAdapter.initSelected();
        mSelectedView.removeAllViews();
        initCompleted = false;
        syncView();
    }

    public void unBindAdapter() {
        multipleSelectedList = null;
    }

    /**
     * Replaces the kept selection with the matching entries of the adapter's current data
     * and rebuilds the selected head images.
     */
    private void syncView() {
        // Runs on the thread pool. For each adapter row whose id matches a kept entry, a main
        // thread task puts the row object at the same position in the kept list and marks the row
        // in the adapter, so later contains and findViewWithTag calls match the objects the
        // adapter passes back.
        Runnable  runnable = new Runnable() {
            @Override
            public void run() {
                if(mAdapter == null || !isMultipleSelect()) {
                    initCompleted = true;
                    return;
                }
                HashMap<String, Object> map = fetchMap();
                final List<TransmitListEntity> list = mAdapter.getDataList();
                if(list == null) {
                    initCompleted = true;
                    return;
                }
                for(int i = 0; i < list.size(); i++) {
                    TransmitListEntity entity = list.get(i);
                    int type = entity.getType();
                    String id = "";
                    if(type == TransmitListEntity.TYPE_CONTACT) {
                        id = entity.getContactEntity().getParallelId();
                    }
                    else if(type == TransmitListEntity.TYPE_GROUP) {
                        id = entity.getGroupEntity().getGroupId();
                    }
                    else if(type == 3) {
                        DTConversation conversation = entity.getLatelyEntity().getConversation();
                        if(conversation == null) {
                            continue;
                        }
                        id = conversation.getChatUserName();
                    }
                    if(StringUtil.isEmpty(id)) {
                        continue;
                    }
                    final Object object = map.get(id);
                    if(object != null) {
                        final TransmitListEntity finalEntity = entity;
                        final int finalI = i;
                        UI.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread because the entry may have been
                                // removed between the background lookup and this task.
                                if(multipleSelectedList.contains(object)) {
                                    int index = multipleSelectedList.indexOf(object);
                                    multipleSelectedList.remove(index);
                                    multipleSelectedList.add(index, finalEntity);
                                    mAdapter.addIndex(finalI);
                                }
                            }
                        });
                    }
                }
                // Posted after every replacement task; removing each entry and adding it back
                // through add recreates its head image in the original order and fires the count
                // listener.
                UI.post(new Runnable() {
                    @Override
                    public void run() {
                        for(Object object : new ArrayList<Object>(multipleSelectedList)) {
                            multipleSelectedList.remove(object);
                            add(object);
                        }
                        initCompleted = true;
                    }
                });
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(runnable);
    }

    public void setMessageTag(DTMessage message) {
        this.mTransmitMessage = message;
    }

    public DTMessage getMessageTag() {
        return this.mTransmitMessage;
    }

    /**
     * Swaps which search view is visible and passes the mode to the adapter when one is bound; the
     * kept list is left alone.
     */
    public void updateSearchMode(boolean isMultipleSelect) {
        this.mMultipleSelect = isMultipleSelect;
        if(mAdapter != null) {
            mAdapter.setMultipleSelect(this.mMultipleSelect);
        }
        if(mMultipleSelect) {
            mSingleView.setVisibility(GONE);
            mMultipleBox.setVisibility(VISIBLE);
        }
        else {
            mSingleView.setVisibility(VISIBLE);
            mMultipleBox.setVisibility(GONE);
        }
        // A measure spec of 0 is UNSPECIFIED, so the label reports the width its text and drawable
        // need.
        mSearchTextView.measure(0, 0);
        searchMinWidth = mSearchTextView.getMeasuredWidth();
    }

    /**
     * Toggles a multiple select entry; anything that is not a TransmitListEntity is ignored.
     */
    private void updateSelected(Object object) {
        if(object instanceof TransmitListEntity  == false) {
            return;
        }
        if(multipleSelectedList.contains(object)) {
            remove(object);
        }
        else {
            add(object);
        }
    }

    private void add(Object object) {
        if(object == null) {
            return;
        }
        // At most nine entries: a tenth is refused with a notice and the adapter is told to drop
        // its mark on that row, so row and strip stay in step.
        if(getSelectedCount() == 9) {
            IKnowView.getInstance(mContext).setBtText(UI.getString(R.string.i_am_know)).show(UI.getString(R.string.max_select_transmit_count));
            if(mAdapter != null) {
                mAdapter.removeIndex(object);
            }
            return;
        }
        if(object instanceof TransmitListEntity) {
            multipleSelectedList.add(object);
            // The search icon is dropped while anything is picked; remove restores it when the
            // list empties.
            mSearchTextView.setCompoundDrawables(null, null, null, null);
            TransmitListEntity entity = (TransmitListEntity) object;
            int type = entity.getType();
            // Type 3 is the kind whose data comes from a NewsListEntity; for any other type the
            // entry is still kept and counted but gets no head image.
            if(type == TransmitListEntity.TYPE_CONTACT) {
                ContactListEntity contactListEntity = entity.getContactEntity();
                mSelectedView.addView(createItem(contactListEntity.getHeadImg(), object));
            }
            else if(type == TransmitListEntity.TYPE_GROUP) {
                GroupListEntity groupListEntity = entity.getGroupEntity();
                mSelectedView.addView(createItem(groupListEntity.getHeadImg(), object));
            }
            else if(type == 3) {
                NewsListEntity latelyEntity = entity.getLatelyEntity();
                mSelectedView.addView(createItem(latelyEntity.getHeadImg(), object));
            }
            updateScroll();
            if(mSelectedListener != null) {
                mSelectedListener.selectedCountChanged(multipleSelectedList.size());
            }
        }
    }

    /**
     * Scrolls to the right end so the newest head image is visible; the 100 ms delay lets the new
     * child be laid out first, since fullScroll works on the current layout.
     */
    private void updateScroll() {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * Drops the entry and its head image and tells the count listener, but leaves the adapter's
     * mark to the caller, as onClick does for head images.
     */
    private void remove(Object object) {
        if(object == null) {
            return;
        }
        if(object instanceof TransmitListEntity) {
            if(multipleSelectedList.contains(object)) {
                int index = multipleSelectedList.indexOf(object);
                // The head image tagged with the entry is removed along with the list entry. It may
                // be absent while the rebuild is still pending.
                View child = mSelectedView.findViewWithTag(object);
                if(child != null) {
                    mSelectedView.removeView(child);
                }
                multipleSelectedList.remove(index);
                if(multipleSelectedList.size() == 0) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.search_icon_search);
                    drawable.setBounds(0, 0, UI.getDimens(R.dimen.dimen_15_dp),  UI.getDimens(R.dimen.dimen_15_dp));
                    mSearchTextView.setCompoundDrawables(drawable, null, null, null);
                }
                if(mSelectedListener != null) {
                    mSelectedListener.selectedCountChanged(multipleSelectedList.size());
                }
            }
        }
    }

    /**
     * Builds a 45 dp head image with a 15 dp left margin. The shared del_image id routes its click
     * in onClick, and the tag lets the view be found again from its entry.
     */
    private HeadImageView createItem(String imageUrl, Object obj) {
        HeadImageView headImageView = new HeadImageView(mContext);
        int wh = UI.getDimens(R.dimen.dimen_45_dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh, wh);
        params.leftMargin = UI.dip2px(15);
        headImageView.setLayoutParams(params);
        headImageView.setImagesData(imageUrl);
        headImageView.setId(R.id.del_image);
        headImageView.setTag(obj);
        headImageView.setOnClickListener(this);
        return headImageView;
    }

    /**
     * Does nothing when no TransmitListEntity has been picked.
     */
    public void showTransmitDialog() {
        List<TransmitListEntity> list = new ArrayList<>();
        for(Object obj : multipleSelectedList) {
            if(obj instanceof TransmitListEntity) {
                list.add((TransmitListEntity) obj);
            }
        }
        if(list.size() == 0) {
            return;
        }
        showTransmitDialog(list);
    }

    /**
     * Multiple mode gives the kept entries in strip order; single mode gives a list with the one
     * entry last clicked.
     */
    public List<TransmitListEntity> getSelected() {
        List<TransmitListEntity> result = new ArrayList<>();
        if(mMultipleSelect) {
            for(Object obj : multipleSelectedList) {
                if(obj instanceof TransmitListEntity) {
                    result.add((TransmitListEntity) obj);
                }
            }
        }
        else {
            result.add(singleSelected);
        }
        return result;
    }

    /**
     * Fills a bundle for the dialog: one head image per entry, in list order, the message being
     * forwarded, and a nickname only when one entry is sent. A contact's remark is used in place
     * of its nickname when the remark is not empty.
     */
    private void showTransmitDialog(List<TransmitListEntity> list) {
        if(list == null) {
            return;
        }
        Bundle bundle = new Bundle();
        String[] images = new String[list.size()];
        for(int i = 0; i < list.size(); i++) {
            TransmitListEntity entity = list.get(i);
            if(entity.getType() == TransmitListEntity.TYPE_CONTACT) {
                ContactListEntity contactListEntity = entity.getContactEntity();
                images[i] = contactListEntity.getHeadImg();
                if(list.size() == 1) {
                    bundle.putString("nickname", StringUtil.isEmpty(contactListEntity.getRemarks())?contactListEntity.getNickname() : contactListEntity.getRemarks());
                }
            }
            else if(entity.getType() == TransmitListEntity.TYPE_GROUP) {
                GroupListEntity groupListEntity = entity.getGroupEntity();
                images[i] = groupListEntity.getHeadImg();
                if(list.size() == 1) {
                    bundle.putString("nickname", groupListEntity.getGroupName());
                }
            }
            else if(entity.getType() == 3) {
                NewsListEntity newsListEntity = entity.getLatelyEntity();
                images[i] = newsListEntity.getHeadImg();
                if(list.size() == 1) {
                    bundle.putString("nickname", newsListEntity.getNickname());
                }
            }
        }
        bundle.putStringArray("images", images);
        bundle.putParcelable("info", mTransmitMessage);
        // Created once and reused; its listener is the one set at creation, so a later
        // setTransmitListener does not reach it.
        if(dialog == null) {
            dialog = new TransmitDialog(mContext);
            dialog.setItemClickListener(mItemClickListener);
        }
        dialog.show(bundle);
    }

    @Override
    public void onClick(View view) {
        // Both search views raise the same search_text action with the forwarded message attached,
        // so the caller can open search in transmit mode.
        switch (view.getId()) {
            case R.id.search_text:
            case R.id.single_search:
                Bundle bundle = new Bundle();
                bundle.putInt("action", SearchActivity.ACTION_TRANSMIT_MESSAGE);
                bundle.putParcelable("info", getMessageTag());
                if(mItemClickListener != null) {
                    mItemClickListener.itemClick(R.id.search_text, bundle);
                }
                break;
            case R.id.del_image:
                // A head image's tag is its entry, so the adapter row is unmarked before the entry
                // leaves the strip.
                Object obj = view.getTag();
                if(mAdapter != null) {
                    mAdapter.removeIndex(obj);
                }
                remove(obj);
                break;
        }
    }

    @Override
    public void itemClick(int action, Object obj) {
        // A single click sends to that one entry at once and records it for getSelected; a
        // multiple click only toggles it in the strip.
        if(action == R.id.tag_transmit_msg_adapter_single_click_id) {
            if(obj instanceof TransmitListEntity) {
                singleSelected = (TransmitListEntity) obj;
                List<TransmitListEntity> list = new ArrayList<>();
                list.add(singleSelected);
                showTransmitDialog(list);
            }
        }
        else if(action == R.id.tag_transmit_msg_adapter_multiple_click_id) {
            updateSelected(obj);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(isMultipleSelect()) {
            childMeasure();
        }
    }

    /**
     * When the space left beside the scroll strip is no wider than the label, the strip is cut
     * back so the label keeps its full width. Example: a width of 1080, a label of 200 and a strip
     * of 900 leave 180, so the strip is remeasured to 880 and the label to 200.
     */
    private void childMeasure() {
        int selfWidth = getMeasuredWidth();
        if(selfWidth - scrollView.getMeasuredWidth() <= searchMinWidth) {
            setMeasureChildSpec(selfWidth-searchMinWidth, getMeasuredHeight(), scrollView);
            setMeasureChildSpec(searchMinWidth, getMeasuredHeight(), mSearchTextView);
        }
    }

    /**
     * Forces the child to exactly this size with EXACTLY specs for both width and height.
     */
    private void setMeasureChildSpec(int width, int height, View view) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
