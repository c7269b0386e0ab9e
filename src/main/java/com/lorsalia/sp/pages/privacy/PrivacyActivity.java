/*
 * One screen serves two menus, chosen by the "action" extra. With ACTION_CURRENCY_ACTIVITY it is
 * the general settings page: the blacklist row is hidden, and the add-me row is relabelled as
 * automatic playback with the current mode as its tip. Otherwise it is the privacy page. onClick
 * sends that same row to AutomaticPalyActivity or AddMeModeActivity depending on mAction.
 */
package com.lorsalia.sp.pages.privacy;

import android.os.Bundle;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.pages.my.blackList.v.BlackListActivity;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.LineClickView;

public class PrivacyActivity extends BaseActivity {

    private LineClickView mAddMode,blackList;
    /**
     * Left at 0 when the intent carries no extras.
     */
    private int mAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mAddMode = (LineClickView) findViewById(R.id.line_add_memode);
        blackList = (LineClickView) findViewById(R.id.l_black);
        blackList.setOnClickListener(this);
        mAddMode.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle mArguments = getIntent().getExtras();
        if (mArguments!=null){
            mAction = mArguments.getInt("action");
        }
        if (mAction==IntentAction.ACTION_CURRENCY_ACTIVITY){
            initTitle(true,-1,UI.getString(R.string.currency),null,null);
            blackList.setVisibility(View.GONE);
            mAddMode.setTitleText(UI.getString(R.string.automatic_playback));
            NetWorkState();
        }else {
            initTitle(true,-1, UI.getString(R.string.privacy),null,null);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; the switch then routes by the clicked view's id.
        super.onClick(v);
        int i = v.getId();
        switch (i){
            case R.id.l_black:
                skipActivity(BlackListActivity.class);
                break;
            case R.id.line_add_memode:
                if (mAction==IntentAction.ACTION_CURRENCY_ACTIVITY){
                    skipActivity(AutomaticPalyActivity.class);
                }else {
                    skipActivity(AddMeModeActivity.class);
                }
                break;
        }
    }
    //设置状态
    private void NetWorkState() {
        // Reads KEY_PLAY_VEDIO_AUTO the same way AutomaticPalyActivity does. A stored 0 shows the
        // only-Wi‑Fi tip, matching that screen's default, and any code other than the three known
        // ones leaves the tip unchanged.
        int localState = SharedUtils.getInt("KEY_PLAY_VEDIO_AUTO");
        if (localState==0){
            mAddMode.setTipsText(UI.getString(R.string.only_wifi));
        }
        if(localState == IntentAction.ACTION_MODEIL_WIFI){
            mAddMode.setTipsText(UI.getString(R.string.three_g_or_wifi));
        }else if (localState == IntentAction.ACTION_ONLY_WIFI){
            mAddMode.setTipsText(UI.getString(R.string.only_wifi));
        }else if (localState == IntentAction.ACTION_CLOSE){
            mAddMode.setTipsText(UI.getString(R.string.close));
        }
    }
}
