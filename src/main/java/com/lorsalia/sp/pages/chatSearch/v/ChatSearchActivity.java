/*
 * Searches the local message history of one chat and shows the results. initData reads the chat id
 * and the action from the intent extras and builds a presenter for a group or a single chat. A
 * search click sends the keyword to the presenter, which calls back searchMeaasge. An empty result
 * shows a "no record" text with the keyword coloured; otherwise the results are reversed and shown
 * through a new ChatHistoryListAdapter. The file-browsing buttons open ChatFile for the same user.
 */
package com.lorsalia.sp.pages.chatSearch.v;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chat.v.ChatMessageEntity;
import com.lorsalia.sp.pages.chatFile.v.ChatFile;
import com.lorsalia.sp.pages.chatSearch.adapter.ChatHistoryListAdapter;
import com.lorsalia.sp.pages.chatSearch.p.ChatSearchPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查询本地历史记录
 */

public class ChatSearchActivity extends BaseActivity implements SearchView.OnSearchChangedListener, ChatSearchViewInterface, ItemClickListener {

    private RecyclerView mRecyclerViewMsg;

    private SearchView mChatSearch;

    private ChatSearchPresenter mPresenter;

    private String mUserName;

    /**
     * This list is handed to the adapter by reference, so clearing it here also empties the
     * adapter's data.
     */
    private List<ChatMessageEntity> mList = new ArrayList<>();

    private ChatHistoryListAdapter adapter;

    private TextView mTvNotData, mImageTitle, mTextChatRecord, mTextTe;

    private ImageView mImageText;

    /**
     * Set on every search click; it is used both for highlighting rows and for the no-result
     * message.
     */
    private String mKeyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must exist before super.onCreate runs.
        setContentView(R.layout.activity_chat_search);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        mChatSearch = (SearchView) findViewById(R.id.chat_search);

        mRecyclerViewMsg = (RecyclerView) findViewById(R.id.recyclerView_msg);

        mTvNotData = (TextView) findViewById(R.id.tv_not_data);

        mImageTitle = (TextView) findViewById(R.id.image_title);

        mImageText = (ImageView) findViewById(R.id.image_text);

        mTextChatRecord = (TextView) findViewById(R.id.text_chat_record);

        mTextTe = (TextView) findViewById(R.id.text_te);

        mRecyclerViewMsg.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Clicks on these views arrive in onClick below; the activity itself is the listener.
        mTextTe.setOnClickListener(this);

        mImageText.setOnClickListener(this);

        mChatSearch.setOnSearchChangedListener(this);
    }

    @Override
    protected void initData() {

        // Without extras, mPresenter stays null.
        if (getIntent().getExtras() == null) {

            return;
        }

        mUserName = getIntent().getExtras().getString("id");

        int action = getIntent().getExtras().getInt("action");

        // Only ACTION_GROUP_CHAT_RESULT selects a group conversation; any other action value,
        // including a missing one read as 0, selects a single chat.
        int chatType = action == IntentAction.ACTION_GROUP_CHAT_RESULT ? DTConstant.ChatType.GROUP : DTConstant.ChatType.SINGLE;

        mPresenter = new ChatSearchPresenter(this, mUserName, chatType);

        // A fresh list replaces the one from the field initializer; no adapter holds either list
        // yet.
        mList = new ArrayList<>();
    }

    @Override
    public void onClick(View view) {

        super.onClick(view);

        switch (view.getId()) {

            case R.id.image_text:
            // Both the image and the text button open ChatFile, passing the chat id under the
            // "username" key that ChatFile reads.
            case R.id.text_te:
                Bundle bundle = new Bundle();
                bundle.putString("username", mUserName);
                skipActivity(ChatFile.class, bundle);
                break;
        }

    }

    // 搜索查询的接口
    @Override
    public void textChanged(String key) {

        // Only an emptied field resets the screen; typing a keyword does not search until
        // searchClicked.
        if (StringUtil.isEmpty(key)) {

            mList.clear();

            mRecyclerViewMsg.setVisibility(View.GONE);

            mTextChatRecord.setVisibility(View.GONE);
        }
    }

    // 查询本地历史
    @Override
    public void searchClicked(String key) {

        // The keyword is stored before the null check, so the last typed value is kept even when
        // no presenter exists.
        mKeyword = key;

        if (mPresenter == null) {

            return;
        }

        mPresenter.requireQueryMessage(key, mUserName);
    }

    // 取消按钮
    @Override
    public void cancelClicked(String key) {

        finish();
    }

    // 返回的数据
    @Override
    public void searchMeaasge(List<ChatMessageEntity> list) {

        // An empty result leaves mList untouched and only switches which views are shown.
        if (list.size() == 0) {

            mRecyclerViewMsg.setVisibility(View.GONE);

            mTextChatRecord.setVisibility(View.GONE);

            mImageText.setVisibility(View.GONE);

            mTextTe.setVisibility(View.GONE);

            mImageTitle.setVisibility(View.VISIBLE);

            SpannableString spannable = new SpannableString(String.format(UI.getString(R.string.no_chat_report), mKeyword));

            // The colour span starts at index 5 of the formatted string, so the keyword is
            // expected there: with keyword "hi", characters 5 to 7 are coloured.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 5,
                    mKeyword.length() + 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            mImageTitle.setText(spannable);

        } else {

            mList.clear();

            mList.addAll(list);

            mTextChatRecord.setVisibility(View.VISIBLE);

            mRecyclerViewMsg.setVisibility(View.VISIBLE);

            mImageText.setVisibility(View.GONE);

            mTextTe.setVisibility(View.GONE);

            mImageTitle.setVisibility(View.GONE);

            // Reverses the order that the presenter returned: results [a, b, c] are shown as c, b,
            // a.
            Collections.reverse(mList);

            // Each search builds a new adapter, so the current keyword goes into the highlighting.
            adapter = new ChatHistoryListAdapter(mList, this, mKeyword);

            mRecyclerViewMsg.setAdapter(adapter);
        }
    }

    @Override
    public void itemClick(int action, Object object) {

    }
}
