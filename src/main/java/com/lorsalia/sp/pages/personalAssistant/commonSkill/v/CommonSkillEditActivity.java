/*
 * Screen listing common skills with on/off switches. It builds the presenter in initData, shows a
 * loading view while the list loads, hands the result to a list adapter, and turns each switch
 * toggle into an update request through the presenter.
 */
package com.lorsalia.sp.pages.personalAssistant.commonSkill.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.personalAssistant.commonSkill.p.CommonSkillPresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.List;

/**
 * <p>通用功能Activity
 */
public class CommonSkillEditActivity extends BaseActivity implements CommonSkillViewInterfave, ItemClickListener {

    private RecyclerView listView;

    private CommonSkillListAdapter mAdapter;

    private CommonSkillPresenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_skill);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        listView = (RecyclerView) findViewById(R.id.recyc_view);
    }

    @Override
    protected void initData() {
        initTitle(true, R.mipmap.nav_new_icon_back, UI.getString(R.string.common_skill), null, null);

        // cycleManager is not declared here and comes from BaseActivity.
        listView.setLayoutManager(cycleManager);
        mPresenter = new CommonSkillPresenter(this);

        // Both skillList and failed hide this loader, so either outcome of the fetch clears it.
        LoadingView.getInstance(this).show();
        mPresenter.fetchSkillList();
    }

    @Override
    public void skillList(List<CommonSkillEntity> skillList) {
        LoadingView.getInstance(this).hide();
        // The adapter is built once around the first list received; later calls only ask it to
        // redraw.
        if (mAdapter == null) {
            mAdapter = new CommonSkillListAdapter(this, skillList, this);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // The error's text is shown as a toast; a null error only hides the loader.
        if (e != null) {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void itemClick(int resId, Object o) {
        // Only switch toggles on skill rows reach the presenter, and by then the adapter has
        // already written the new status into the entity.
        if (resId == R.id.tag_common_skill_list_adapter_switch_tab_id && o instanceof CommonSkillEntity) {
            CommonSkillEntity entity = (CommonSkillEntity) o;
            mPresenter.updateSkill(entity);
        }
    }
}
