/*
 * Shows past search terms as tappable chips, read from one cached string whose entries are joined
 * by divisionFlag. The page first calls setCacheKey with its id; only the robot shop page gets a
 * key and loads history, and any other id keeps the view hidden. updateHistory rebuilds the chips,
 * and a chip tap reports its text to the listener from setItemClickListener. The delete icon opens
 * a confirm dialog whose callback returns to itemClick, which empties the cache and rebuilds,
 * hiding the view.
 */
package com.lorsalia.sp.pages.search.common.v;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.AutoNextLineView;
import com.lorsalia.sp.views.dialogg.IKnowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 历史搜索view
 */
public class SearchHistoryView extends LinearLayout implements View.OnClickListener, ItemClickListener {
    private ImageView delView;

    private AutoNextLineView contentView;

    /**
     * Entries already turned into chips during the current rebuild, used to drop repeats; cleared
     * at the start of each updateHistory.
     */
    private List<String> displayedHistories;

    private String cacheKey = "";

    private ItemClickListener mClickCallback;
    /**
     * String.split treats this as a regex, but it holds no regex metacharacters, so it matches
     * literally.
     */
    public static final String divisionFlag = "/division/";

    private Context mContext;

    public SearchHistoryView(Context context) {
        super(context);
        init(context);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_robot_search_history, this, true);
        delView = (ImageView) findViewById(R.id.iv_delete_history);
        contentView = (AutoNextLineView) findViewById(R.id.history_box);
        init(context);
    }

    public SearchHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Starts hidden; nothing shows until a cache key is set and the stored history is non-empty.
     */
    private void init(Context context) {
        mContext = context;
        hideHistory();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mClickCallback = listener;
    }

    public void hideHistory() {
        setVisibility(GONE);
    }

    public void setCacheKey(int pageId) {
        switch (pageId) {
            case SearchActivity.ACTION_ROBOT_COMMODITY:
                //设置机器人商铺页的搜索历史key
                cacheKey = "KEY_SQL_ROBOT_SHOP_SEARCH_HISTORY";
                updateHistory();
                break;
            default:
                //隐藏历史栏
                hideHistory();
                break;
        }
    }

    //历史更新，手动触发
    public void updateHistory() {
        if (null == displayedHistories) {
            displayedHistories = new ArrayList<>();
        }
        displayedHistories.clear();
        // The cached value is one string such as "phone/division/case", which the split below
        // turns into the entries "phone" and "case".
        String history = SpDaoUtils.getInstance().queryCacheToDB(cacheKey, true);
        if (StringUtil.isEmpty(history)) {
            hideHistory();
            return;
        }
        // Layout and listener setup run only when there is history to show; the empty case returns
        // early with the view hidden.
        delView.setOnClickListener(this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(UI.getColor(R.color.transparent));
        setPadding(UI.dip2px(15), UI.dip2px(20), UI.dip2px(15), 0);
        contentView.setSpacePadding(UI.dip2px(5), UI.dip2px(10));
        contentView.setAllowNextLine(true);
        contentView.setMaxLines(4);
        setVisibility(VISIBLE);
        List<String> arList = Arrays.asList(history.split(divisionFlag));
        createHistoryItem(arList);
    }

    private void createHistoryItem(List<String> arrayList) {
        // The context must be an Activity because the screen width comes from its window manager.
        // Each chip is capped at that width minus 90 pixels and ellipsized to one line.
        Activity activity = (Activity) mContext;
        int sw = activity.getWindowManager().getDefaultDisplay().getWidth();
        contentView.removeAllViews();
        for (String text : arrayList) {
            // Empty segments and repeats are skipped, such as the leading empty segment when the
            // string begins with the separator. For example, "a/division/b/division/a" gives chips
            // "a" and "b" in first-seen order.
            if (StringUtil.isEmpty(text) || displayedHistories.contains(text)) {
                continue;
            } else {
                displayedHistories.add(text);
            }

            TextView tv = new TextView(mContext);
            tv.setTextColor(UI.getColor(R.color.text_color_666));
            tv.setTextSize(14);
            tv.setBackground(UI.getDrawable(R.drawable.selector_robot_search_history_item_bg));
            tv.setText(text);
            tv.setMaxWidth(sw - 90);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, UI.dip2px(22));
            tv.setLayoutParams(params);
            // Every chip shares one id so onClick can recognise it; the term itself travels in the
            // tag.
            tv.setId(R.id.tag_search_history_view_item_click_id);
            tv.setTag(text);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setOnClickListener(this);
            contentView.addView(tv);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tag_search_history_view_item_click_id) {
            String history = (String) view.getTag();
            if (null != mClickCallback) {
                mClickCallback.itemClick(R.id.tag_search_history_view_item_click_id, history);
            }
        } else if (id == R.id.iv_delete_history) {
            // Registers this view as the dialog's callback with the delete icon's id as request,
            // so the confirmation arrives in itemClick.
            IKnowView.getInstance(mContext).setRequest(R.id.iv_delete_history)
                    .setKnowClickListener(this).setBtText(UI.getString(R.string.confirm))
                    .setCancelText(UI.getString(R.string.cancel))
                    .show(UI.getString(R.string.delete_the_histories_or_not));
        }
    }

    @Override
    public void itemClick(int request, Object object) {
        if (request == R.id.iv_delete_history) {
            // Stores an empty string under the key for the current user; updateHistory then finds
            // it empty and hides the view.
            SpDaoUtils.getInstance().insertCacheToDB(cacheKey, "", Cache.currentUser);
            updateHistory();
        }
    }
}
