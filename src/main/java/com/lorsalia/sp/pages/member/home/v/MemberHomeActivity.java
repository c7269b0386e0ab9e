/*
 * Shows a member level page for the cached user: avatar and name, grade icon, growth value, up to
 * five credit totals, a level progress bar, a horizontal rights list and a tabbed task list. A
 * presenter created in initData is asked in onResume for member data and for tasks with no kind
 * id. It answers through the MemberHomeViewInterface callbacks, which refill lists shared with two
 * adapters and hide the loading dialog. Clicks from views, from both adapters and from the task
 * details dialog either open other screens or, for tasks whose status is not 0, go back to the
 * presenter to change the task.
 */
package com.lorsalia.sp.pages.member.home.v;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.member.equity.v.MemberEquityActivity;
import com.lorsalia.sp.pages.member.growUpDetails.v.MyGrowUpDetailsActivity;
import com.lorsalia.sp.pages.member.home.p.MemberHomePresenter;
import com.lorsalia.sp.pages.member.integralDetail.v.IntegralDetailActivity;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class MemberHomeActivity extends BaseActivity implements ItemClickListener, TabLayout.BaseOnTabSelectedListener, MemberHomeViewInterface {

    private ImageView back;
    private TextView bgImg;
    private HeadImageView head;
    private TextView name;
    private ImageView levelRemark;
    private TextView growUpValue;
    private TextView totalOne, totalTwo, totalThree, totalFour, totalFive;
    /**
     * Holds the five credit total views in display order, and credits entry i is shown in
     * totals[i]. It is built in initData before the first setGone call, which iterates it.
     */
    private TextView[] totals;
    private View lineOne, lineTwo, lineThree, lineFour;

    private NestedScrollView scrollView;
    private ImageView levelRemarkBig;
    private TextView levelDesc;
    private TextView levelRules;
    private LevelBar levelBar;
    private TextView levelAvailableTime;
    private RecyclerView authorityItem;

    private TextView nothingTask;
    private TabLayout taskTab;
    private RecyclerView taskView;

    private MemberHomePresenter homePresenter;

    private MemberAuthorityAdapter memberAuthorityAdapter;
    /**
     * This is the same list instance the rights adapter was given, so updates clear and refill it
     * in place and then notify the adapter instead of replacing it.
     */
    private List<MemberInfoEntity.RightsListBean> memberAuthorityEntityList;

    private MemberTaskAdapter memberTaskAdapter;
    /**
     * Shared with the task adapter in the same way as the rights list: mutate it in place, then
     * notify.
     */
    private List<MemberTaskEntity.TaskListBean> taskEntityList;

    /**
     * Grade from the latest member data, sent to the equity screen as "grade". It is 0 until data
     * arrives.
     */
    private int mGrade;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_member_home);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.iv_back);
        bgImg = findViewById(R.id.bg_img);
        head = findViewById(R.id.head_img);
        name = findViewById(R.id.tv_name);
        levelRemark = findViewById(R.id.iv_level_remark);
        growUpValue = findViewById(R.id.tv_grow_up_value);
        totalOne = findViewById(R.id.tv_total_one);
        totalTwo = findViewById(R.id.tv_total_two);
        totalThree = findViewById(R.id.tv_total_three);
        totalFour = findViewById(R.id.tv_total_four);
        totalFive = findViewById(R.id.tv_total_five);
        lineOne = findViewById(R.id.line_one);
        lineTwo = findViewById(R.id.line_two);
        lineThree = findViewById(R.id.line_three);
        lineFour = findViewById(R.id.line_four);
        scrollView = findViewById(R.id.scroll);
        levelRemarkBig = findViewById(R.id.iv_big_remark);
        levelDesc = findViewById(R.id.tv_level_desc);
        levelRules = findViewById(R.id.tv_level_rules);
        levelBar = findViewById(R.id.level_progress);
        levelAvailableTime = findViewById(R.id.tv_available_time);
        authorityItem = findViewById(R.id.authority_item);
        authorityItem.setLayoutManager(createHorizontalLayoutManager());
        nothingTask = findViewById(R.id.tv_nothing_task);
        taskTab = findViewById(R.id.task_tab_box);
        taskView = findViewById(R.id.task_list);
        taskView.setLayoutManager(createVerticalLayoutManager());
        scrollView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        back.setOnClickListener(this);
        levelRules.setOnClickListener(this);
        taskTab.addOnTabSelectedListener(this);
        totals = new TextView[]{totalOne, totalTwo, totalThree, totalFour, totalFive};
        setGone();
        if (Cache.userData != null) {
            head.setImagesData(Cache.userData.getHeadImg());
            name.setText(Cache.userData.getNickname());
        }
        memberAuthorityEntityList = new ArrayList<>();
        memberAuthorityAdapter = new MemberAuthorityAdapter(this, memberAuthorityEntityList, this, displayWidth);
        authorityItem.setAdapter(memberAuthorityAdapter);
        taskEntityList = new ArrayList<>();
        memberTaskAdapter = new MemberTaskAdapter(this, taskEntityList, this);
        taskView.setAdapter(memberTaskAdapter);
        // setOnScrollChangeListener on View needs API 23, so on older devices the header keeps its
        // initial look while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    float leastAlpha = 0f;
                    // Fades the header background out between scroll offsets 300 and 400. At 350
                    // the alpha is (400 - 350) / 100 = 0.5. Below 300 the background is opaque
                    // with a white back icon, and above 400 it is hidden and the icon takes the
                    // text colour. Inside the band the icon tint keeps whatever it last had.
                    if (scrollY >= 300 && scrollY <= 400) {
                        leastAlpha = (400 - scrollY) / 100f;
                    } else if (scrollY > 400) {
                        leastAlpha = 0f;
                        back.setColorFilter(UI.getColor(R.color.text_color_6));
                    } else {
                        leastAlpha = 1f;
                        back.setColorFilter(UI.getColor(R.color.white));
                    }
                    bgImg.setAlpha(leastAlpha);
                }
            });
        }

        // The loading dialog shown here is hidden by memberData or failed.
        showLoading();
        homePresenter = new MemberHomePresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        homePresenter.requireMemberData();
        homePresenter.requireTaskData(null);
    }

    private void updateInfoData(MemberInfoEntity entity) {
        scrollView.setVisibility(View.VISIBLE);
        GlideUtil.getInstance().glideLoad(entity.getIcon(), levelRemark, R.mipmap.vip_level1_icon_small);
        Cache.userData.setMembershipIcon(entity.getIcon());
        updateGrowUpValueView(entity.getMembershipNum());
        // The growth value becomes clickable only once member data has arrived, because its click
        // hands the presenter's info entity to the details screen.
        growUpValue.setOnClickListener(this);
        creditsViews(entity.getCreditsList());
        GlideUtil.getInstance().glideLoad(entity.getIcon(), levelRemarkBig, R.mipmap.vip_level1_icon_big);
        levelDesc.setText(entity.getMembershipName());
        levelBar.updateColor(entity.getColour());

        mGrade = entity.getGrade();
        UI.logE("信息=" + entity.toString());
        levelBar.initValue(entity.getPromotionNum(), entity.getRelegationNum(), entity.getMembershipNum(), mGrade);
        // Keeps only the text before the first space of the validity period, for example the day
        // part of a value holding a day and a time. A null period throws here.
        String[] availableDate = entity.getValidityPeriod().split(" ");
        String date = UI.getString(R.string.member_level_available_date) + availableDate[0];
        levelAvailableTime.setText(date);
        memberAuthorityEntityList.clear();
        memberAuthorityEntityList.addAll(entity.getRightsList());
        memberAuthorityAdapter.setItemWidth(displayWidth);
        memberAuthorityAdapter.notifyDataSetChanged();
    }

    private void updateGrowUpValueView(int value) {
        // The number goes through StringUtil.toHtmlTextStr with a colour string, and the result is
        // parsed by Html.fromHtml, so any markup it adds is rendered rather than shown as text.
        String s = UI.getString(R.string.grow_up_value) + " " + StringUtil.toHtmlTextStr(String.valueOf(value), UI.getString(R.string.color_5277FF));
        growUpValue.setText(Html.fromHtml(s));
    }

    /**
     * Hides every divider and total view. It is called once at setup and again before each redraw
     * of the credits, so views from an earlier, longer list do not stay visible.
     */
    private void setGone() {
        lineOne.setVisibility(View.GONE);
        lineTwo.setVisibility(View.GONE);
        lineThree.setVisibility(View.GONE);
        lineFour.setVisibility(View.GONE);
        for (TextView t : totals) {
            t.setVisibility(View.GONE);
        }
    }

    /**
     * Shows one total view per credits entry and tags it with its bean for onClick. Entry i goes
     * to totals[i], so a list of six or more entries throws an ArrayIndexOutOfBoundsException.
     */
    private void creditsViews(List<MemberInfoEntity.CreditsListBean> dataList) {
        setGone();
        for (int i = 0; i < dataList.size(); i++) {
            MemberInfoEntity.CreditsListBean b = dataList.get(i);
            TextView t = totals[i];
            t.setTag(b);
            t.setVisibility(View.VISIBLE);
            t.setText(Html.fromHtml(b.getName() + " " + StringUtil.toHtmlTextStr(String.valueOf(b.getCreditsNum()), UI.getString(R.string.theme_color))));
            t.setOnClickListener(this);
            if (i == 0) lineOne.setVisibility(View.VISIBLE);
            else if (i == 1) lineTwo.setVisibility(View.VISIBLE);
            else if (i == 3) lineThree.setVisibility(View.VISIBLE);
            else if (i == 4) lineFour.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void memberData(MemberInfoEntity entity) {
        // Hides the loading dialog before the null check, so a null entity still ends the loading
        // state but leaves the page as it was.
        LoadingView.getInstance(this).hide();
        if (entity == null) return;
        updateInfoData(entity);
    }

    @Override
    public void memberTaskData(int id, List<MemberTaskEntity.TaskListBean> dataList, List<MemberTaskKindEntity> kinds) {
        // The list is emptied and the adapter notified before the null check, so a null result
        // shows an empty task list.
        taskEntityList.clear();
        memberTaskAdapter.notifyDataSetChanged();
        if (dataList == null) return;
        taskEntityList.addAll(dataList);
        memberTaskAdapter.notifyDataSetChanged();

        // Tabs are rebuilt only when kinds are sent. Adding the first tab to the emptied TabLayout
        // selects it, which calls onTabSelected and requests the tasks of that kind.
        if (kinds != null) {
            taskTab.removeAllTabs();
            for (MemberTaskKindEntity k : kinds) {
                TabLayout.Tab t = taskTab.newTab().setText(k.getName());
                t.setTag(k);
                taskTab.addTab(t);
            }
        }
    }

    @Override
    public void gotTask(int position) {
        // Only the row at the given position is redrawn after a task status change.
        LoadingView.getInstance(this).hide();
        memberTaskAdapter.notifyItemChanged(position);
    }

    @Override
    public void gotAward(int position, String msg) {
        LoadingView.getInstance(this).hide();
        memberTaskAdapter.notifyItemChanged(position);
        // A non-empty message from the award result is shown in the IKnowView dialog.
        if (!StringUtil.isEmpty(msg))
            IKnowView.getInstance(this).show(msg);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_grow_up_value) {
            Bundle b = new Bundle();
            // Passes the entity returned by the presenter as a Parcelable under "info".
            b.putParcelable("info", homePresenter.getInfoEntity());
            skipActivity(MyGrowUpDetailsActivity.class, b);
        } else if (id == R.id.tv_total_one || id == R.id.tv_total_two || id == R.id.tv_total_three || id == R.id.tv_total_four || id == R.id.tv_total_five) {
            Bundle b = new Bundle();
            // The tag is the CreditsListBean set in creditsViews. These views get a click listener
            // only there, so the tag is always present when this branch runs.
            MemberInfoEntity.CreditsListBean bean = (MemberInfoEntity.CreditsListBean) v.getTag();
            b.putInt("integral", bean.getCreditsNum());
            b.putInt("creditsId", bean.getId());
            skipActivity(IntegralDetailActivity.class, b);
        } else if (id == R.id.tv_level_rules) {
            Bundle b = new Bundle();
            b.putString("url", h5Url.MEMBERS_RULES);
            skipActivity(WebViewActivity.class, b);
        }
    }

    // Click codes sent by the authority adapter, the task adapter and the task details dialog
    @Override
    public void itemClick(int position, Object o) {
        // Rights with id -1 send -1 as "item", and all others send their item field. Both branches
        // also carry the current grade.
        if (position == memberAuthorityAdapter.ID_AUTHORITY) {
            MemberInfoEntity.RightsListBean bean = (MemberInfoEntity.RightsListBean) o;
            if (bean.getId() == -1) {
                Bundle b = new Bundle();
                b.putInt("grade", mGrade);
                b.putInt("item", bean.getId());
                skipActivity(MemberEquityActivity.class, b);
            } else {
                Bundle b = new Bundle();
                b.putInt("grade", mGrade);
                b.putInt("item", bean.getItem());
                skipActivity(MemberEquityActivity.class, b);
            }
        } else if (position == memberTaskAdapter.ID_ROOT_TASK) {
            // Opening the dialog registers this activity as its listener, so a click inside the
            // dialog comes back here as TaskDetailsView.ID.
            TaskDetailsView.getInstance(this).setClickListener(this).show((MemberTaskEntity.TaskListBean) o);
        } else if (position == TaskDetailsView.ID) {
            changeTask((MemberTaskEntity.TaskListBean) o);
        } else if (position == memberTaskAdapter.ID_BT_TASK) {
            changeTask((MemberTaskEntity.TaskListBean) o);
        }
    }

    private void changeTask(MemberTaskEntity.TaskListBean bean) {
        // With status 0 the task opens its jump path. Any other status is handed to the presenter,
        // whose reply arrives through gotTask, gotAward or failed.
        if (bean.getTaskStatus() == 0) {
            String path = bean.getTaskJumpPath();
            if (StringUtil.isEmpty(path)) return;
            // A path containing "http" opens in the web view with "more" set. Of the other paths,
            // only the two profile keywords open MyInfoActivity, and the rest do nothing.
            if (path.contains("http")) {
                Bundle b = new Bundle();
                b.putString("url", path);
                b.putBoolean("more", true);
                skipActivity(WebViewActivity.class, b);
            } else {
                if (!StringUtil.isEmpty(path)) {
                    if (path.equals("SETTING_HEAD_IMG")) {
                        skipActivity(MyInfoActivity.class);
                    } else if (path.equals("SETTING_NICK_NAME")) {
                        skipActivity(MyInfoActivity.class);
                    }
                }
            }
        } else {
            // The loading dialog shown here is hidden by whichever reply callback the presenter
            // calls.
            showLoading();
            homePresenter.changeTaskStatus(bean);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs carry their MemberTaskKindEntity as a tag, set in memberTaskData. The instanceof
        // check also rejects a tab without a tag.
        if (tab.getTag() instanceof MemberTaskKindEntity) {
            MemberTaskKindEntity en = (MemberTaskKindEntity) tab.getTag();
            if (en == null) return;
            homePresenter.requireTaskData(en.getId());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void failed(SpException e) {
        // Hides the loading dialog for any failed request, and shows the exception text as a toast
        // when an exception is given.
        LoadingView.getInstance(this).hide();
        if (e != null)
            UI.showToastSafety(e.toString());
    }
}
