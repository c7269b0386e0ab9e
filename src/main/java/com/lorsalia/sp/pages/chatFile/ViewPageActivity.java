/*
 * Full-screen pager for chat media messages: initData reads the message list, starting position
 * and autoPlay flag from the intent and hands them to a ViewPageAdapter that gets this activity as
 * its click listener. A click reported to itemClick with R.id.tag_common_finish finishes the
 * activity. withDrewMsg marks a message as withdrawn by id and refreshes the pager.
 */
package com.lorsalia.sp.pages.chatFile;

import android.os.Bundle;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.ThreadPool;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SPViewPager;

import java.util.List;

public class ViewPageActivity extends BaseActivity implements ItemClickListener {

    private SPViewPager mViewPage;
    private List<DTMessage> mList;
    private ViewPageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_view_page);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mViewPage = (SPViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras the pager gets no adapter and mList stays null.
        if (null == bundle) {
            return;
        }
        mList = bundle.getParcelableArrayList("info");
        int position = bundle.getInt("position");
        // autoPlay defaults to false when absent, and position defaults to 0.
        boolean isAutoPlay = bundle.getBoolean("autoPlay", false);
        mAdapter = new ViewPageAdapter(this, mViewPage, this, mList);
        mAdapter.setAutoPlay(isAutoPlay);
        mViewPage.setAdapter(mAdapter);
        mViewPage.setCurrentItem(position);
        mViewPage.setOffscreenPageLimit(2);
    }

    @Override
    public void itemClick(int viewId, Object object) {
        if (viewId == R.id.tag_common_finish) {
            finish();
        }
    }

    public void withDrewMsg(String msgId){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Scans on a pool thread and does not stop at the first match, so every message
                // with this id is marked and each match posts its own refresh.
                for (int i = 0; i < mList.size(); i++) {
                    final DTMessage dtMessage = mList.get(i);
                    String sourceId = dtMessage.getMsgId();
                    if (sourceId.equals(msgId)) {
                        dtMessage.setMessageState(DTConstant.MessageState.NEITHER_WITHDRAW);
                        UI.post(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh is handed to UI.post rather than run on the pool
                                // thread.
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
        ThreadPool.getNormalThreadPoolProxy().execute(task);
    }
}
