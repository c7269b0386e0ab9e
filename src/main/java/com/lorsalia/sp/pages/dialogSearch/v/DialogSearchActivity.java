/*
 * Shows a search box and hands the entered text back to the caller as the "input" extra with
 * RESULT_OK. Pressing search returns the text at once. With auto-search on, each text change
 * restarts a 300 ms timer on a Handler, and the text is returned when the timer fires. Tapping the
 * outside layout or cancel closes with a fade and sets no result. Auto-search is on by default and
 * is replaced by the "autoSearch" extra when the intent carries extras.
 */
package com.lorsalia.sp.pages.dialogSearch.v;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.views.SearchView;

import java.lang.ref.WeakReference;

/**
 *@description 对话框内搜索
 *
 *===================================================
 */

public class DialogSearchActivity extends BaseActivity implements SearchView.OnSearchChangedListener {

    public static final boolean AUTO_SEARCH = true;
    private Hand hand;
    private RelativeLayout otherLayout;
    private SearchView search;
    private boolean isAutoSearch = AUTO_SEARCH;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is already in place while the base class's
        // onCreate runs.
        setContentView(R.layout.activity_dialog_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        otherLayout = findViewById(R.id.other);
        search = findViewById(R.id.search);
        search.setOnSearchChangedListener(this);
    }

    @Override
    protected void initData() {
        search.getFocus();
        otherLayout.setOnClickListener(this);
        // textChanged posts to this handler, so it must exist before the first text change
        // arrives.
        hand = new Hand(this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getBoolean returns false for a missing key, so extras without "autoSearch"
            // turn auto-search off.
            isAutoSearch = b.getBoolean("autoSearch");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.other:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void textChanged(String text) {
        if (isAutoSearch) {
            // only the latest input is delivered after the delay
            hand.removeCallbacksAndMessages(null);
            Message m = Message.obtain();
            m.obj = text;
            // Because earlier messages were just removed, typing "a" then "b" within 300 ms
            // returns only "ab", 300 ms after the "b".
            hand.sendMessageDelayed(m, 300);
        }
    }

    @Override
    public void cancelClicked(String text) {
        onBackPressed();
    }

    @Override
    public void searchClicked(String text) {
        setResults(text);
    }

    /**
     * Puts the text in the "input" extra, marks RESULT_OK, then closes through onBackPressed so
     * the same fade transition is used.
     */
    private void setResults(String text) {
        Intent intent = new Intent();
        intent.putExtra("input", text);
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Holds the activity only weakly, so a pending delayed message does not keep it alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class Hand extends Handler {
        private WeakReference<DialogSearchActivity> reference;
        Hand(DialogSearchActivity a) {
            this.reference = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            String text = (String) msg.obj;
            DialogSearchActivity activity = reference.get();
            if (activity == null) {
                return;
            }
            activity.setResults(text);
        }
    }

}
