/*
 * Settings screen with one switch for service reminders. Its state is read from and written to the
 * SpDaoUtils cache as the text "true" or "false" under KEY_SQL_SERVICE_REMIND_IS_MIANDARAO.
 */
package com.lorsalia.sp.pages.notice.serviceRemindManage.v;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.SwitchClickView;

public class ServiceRemindManageActivity extends BaseActivity implements ItemClickListener{

    private SwitchClickView switchClickView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_remind_manage);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        switchClickView = findViewById(R.id.swipe_layout);
    }

    @Override
    protected void initData() {
        initTitle(true,-1, UI.getString(R.string.service_remind_manage),null,null);

        String isNoRemind = SpDaoUtils.getInstance().queryCacheToDB(IntentAction.KEY_SQL_SERVICE_REMIND_IS_MIANDARAO,true);
        // A missing or empty stored value leaves the switch off.
        if(StringUtil.isEmpty(isNoRemind)){
            switchClickView.setChecked(false);
        }else{
            try{
                // Boolean.valueOf turns any text other than "true", ignoring case, into false, so
                // unexpected stored values also show the switch off.
                boolean isRemind = Boolean.valueOf(isNoRemind);
                switchClickView.setChecked(isRemind);
            }catch (Exception e){
                switchClickView.setChecked(false);
            }
        }
        switchClickView.setSwitchClickListener(this);
    }

    @Override
    public void itemClick(int viewId, Object data) {
        // The switch view reports its clicks with its own layout id and a Boolean for the new
        // state; other ids or data types are ignored.
        if(viewId == R.id.swipe_layout){
            if(data instanceof Boolean){
                boolean isRemind = (boolean)data;
                switchClickView.setChecked(isRemind);
                // The new state is saved as text so initData can parse it back on the next visit;
                // Cache.currentUser is passed along with it.
                SpDaoUtils.getInstance().insertCacheToDB(IntentAction.KEY_SQL_SERVICE_REMIND_IS_MIANDARAO,
                        String.valueOf(isRemind),Cache.currentUser);
            }
        }
    }
}
