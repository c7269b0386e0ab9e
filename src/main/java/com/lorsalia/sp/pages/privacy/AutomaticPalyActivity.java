/*
 * Lets the user choose when automatic playback happens: closed, on Wi‑Fi or mobile data, or on
 * Wi‑Fi only. The choice is stored as an IntentAction code under KEY_PLAY_VEDIO_AUTO. initData
 * checks the matching radio button, and onCheckedChanged writes a new code whenever a button
 * becomes checked.
 */
package com.lorsalia.sp.pages.privacy;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.UI;

/***
 * 自动播放设置
 */
public class AutomaticPalyActivity extends BaseActivity implements MenuClickListener, RadioButton.OnCheckedChangeListener {

    private RadioButton mClose,mWifiOr3g,mWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_automatic_paly);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initTitle(true,-1, UI.getString(R.string.automatic_playback_setting),"",this);
        mClose = (RadioButton) findViewById(R.id.close);
        mWifiOr3g = (RadioButton) findViewById(R.id.redio_three_g_or_wifi);
        mWifi = (RadioButton) findViewById(R.id.only_wifi);
    }

    @Override
    protected void initData() {
        // A stored 0 is treated as no choice yet and defaults to only Wi‑Fi, so a first visit
        // checks the only_wifi button.
        int localState = SharedUtils.getInt("KEY_PLAY_VEDIO_AUTO");
        if (localState==0){
            localState = IntentAction.ACTION_ONLY_WIFI;
        }
        if(localState == IntentAction.ACTION_MODEIL_WIFI){
            mWifiOr3g.setChecked(true);
        }else if (localState == IntentAction.ACTION_ONLY_WIFI){
            mWifi.setChecked(true);
        }else if (localState == IntentAction.ACTION_CLOSE){
            mClose.setChecked(true);
        }
        // Listeners are attached only after the saved state is restored, so that restoring the
        // buttons does not write the preference back.
        mClose.setOnCheckedChangeListener(this);
        mWifiOr3g.setOnCheckedChangeListener(this);
        mWifi.setOnCheckedChangeListener(this);
    }

    @Override
    public void menuClick(int position) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int i = buttonView.getId();
        if (!isChecked){
            return;
        }
        switch (i){
            case R.id.close:
                SharedUtils.saveInt("KEY_PLAY_VEDIO_AUTO",IntentAction.ACTION_CLOSE);
                break;
            case R.id.redio_three_g_or_wifi:
                SharedUtils.saveInt("KEY_PLAY_VEDIO_AUTO",IntentAction.ACTION_MODEIL_WIFI);
                break;
            case R.id.only_wifi:
                SharedUtils.saveInt("KEY_PLAY_VEDIO_AUTO",IntentAction.ACTION_ONLY_WIFI);
                break;
        }

    }
}
