/*
 * Shows the user's robots in a pull-to-refresh list and sends each row action to another screen.
 * Every resume or pull calls onRefresh, which asks MyRobotPresenter for the first page. The answer
 * comes back through resultRobotList or failed, and resultRobotList copies the rows into mList,
 * the same list the adapter draws from; the adapter and its footer are built on the first
 * non-empty result. Scrolling to the end either requests the next page or shows the footer. Row
 * buttons reach itemClick with a tag, and a sell-out tap saves the row index and opens a confirm
 * dialog whose confirm comes back through menuClick.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistActivity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.SettingPerAssistActivity;
import com.lorsalia.sp.pages.robot.myRobot.p.MyRobotPresenter;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopListActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.List;

// 我的机器人
public class MyRobotActivity extends BaseActivity implements MenuClickListener, ItemClickListener, MyRobotViewInterface,SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView mAddRobot;
    private LinearLayout mLinearAddRobot;
    private RecyclerView mRecyclerview;
    private MyRobotAdapter mAdapter;
    private MyRobotPresenter mPresenter;
    private List<MyRobotEntity> mList;

    /**
     * Set to 1 when the sell-out confirm dialog opens; menuClick acts on a dialog confirm only
     * while it is 1.
     */
    private int clickItem = -1;
    /**
     * Row index from the sell-out tap, read back in menuClick to pick the entity from mList.
     */
    private int postion;
    /**
     * Last visible adapter position, updated on each scroll and compared with the item count when
     * scrolling stops.
     */
    private int lastVisibleItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup the base class runs during
        // its own onCreate finds these views.
        setContentView(R.layout.activity_my_robot);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        mAddRobot = findViewById(R.id.add_robot);
        mLinearAddRobot = findViewById(R.id.add_robot_linear);
        mRecyclerview = findViewById(R.id.my_robot_recycler);
        // The click is handled in this activity's onClick, which opens the robot shop.
        mAddRobot.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page on every resume, including the first one after creation.
        onRefresh();
    }

    @Override
    protected void initData() {
        initTitle(true,-1,UI.getString(R.string.my_robot),R.mipmap.robots_navbar_icon_robshop,this);
        mPresenter = new MyRobotPresenter(this);
        // Created once and handed to the adapter, which keeps the reference, so resultRobotList
        // refreshes the rows by changing this list in place.
        mList = new ArrayList<>();

        mRecyclerview.setLayoutManager(cycleManager);
        refreshLayout.setOnRefreshListener(this);

        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With no rows there is no adapter or footer to act on, so scroll events are
                // ignored.
                if(mAdapter == null || mAdapter.getList() == null || mAdapter.getList().size() == 0)return;

                // 滚动到底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                    // 是否有下一页
                    UI.logE("是否有更多数据：" + mPresenter.hasMoreData);
                    // Reached when scrolling stops with the final adapter position in view: 10
                    // robots plus the footer give a count of 11, so lastVisibleItem must be 10. If
                    // more pages exist, the footer is hidden while the next page loads; otherwise
                    // it is shown to mark the end.
                    if (mPresenter.hasMoreData) {
                        mPresenter.requireNextRobotList();
                        mAdapter.setFooterView(View.GONE);
                    } else // 底部按钮
                        mAdapter.setFooterView(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Kept current here because onScrollStateChanged gets no position of its own to
                // check.
                lastVisibleItem = cycleManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void menuClick(int menuId) {
        // The title bar's right button opens the robot shop.
        if(menuId == R.id.lin_right) {
            skipActivity(RobotShopListActivity.class);
        }

        // The sell-out confirm dialog reports back here. The stored row index picks the robot, and
        // its commodity id and robot id build the web page that opens.
        if(menuId == AlertDialogUtil.CONFIRM_ID && clickItem == 1) {
            final MyRobotEntity entity = mList.get(postion);
            Bundle bundle = new Bundle();
            bundle.putString("url", h5Url.getPublishRobot(entity.getCommodityId() , entity.getId() + ""));
            skipActivity(WebViewActivity.class, bundle);
        }
    }

    @Override
    public void itemClick(int tag, Object obj) {
        // Each tag decides what obj holds: the robot id for share, the whole entity for train and
        // chat, the row index for sell-out, and the robot id for scene setting.
        if(tag == mAdapter.ID_CLICKED_SHARE) {
            // 分享

        } else if(tag == mAdapter.ID_CLICKED_TRAIN){
            // 训练技能
            MyRobotEntity entity = (MyRobotEntity) obj;

            /*
             * 训练技能（我的机器人）
             * 训练技能（上架的）
             * */
            Bundle bundle = new Bundle();
            bundle.putString("robotName" , entity.getRobotName());
            bundle.putInt("robotId" , entity.getId());
            skipActivity(ContentLibraryActivity.class , bundle);

        } else if(tag == R.id.tag_my_robot_adapter_sell_out_robot_click_id){

            // 卖出
            clickItem = 1;
            // The index is stored rather than the entity, so menuClick reads mList only when the
            // user confirms.
            postion = (int)obj;
            // The format string gets a line break as its argument. This activity is the dialog's
            // listener, so the confirm button leads to menuClick.
            AlertDialogUtil.createConfirmDialog(this, null, String.format(UI.getString(R.string.sell_out_content), "\n"), UI.getString(R.string.ensure), UI.getString(R.string.cancel), this).show();
        } else if(tag == R.id.tag_my_robot_adapter_setting_scene_click_id) {
            // 设置场景
            Bundle bundle = new Bundle();
            bundle.putInt("action", IntentAction.ACTION_MY_ROBOT_SETTING_SCENE);
            bundle.putInt("id", (int)obj);
            skipActivity(SettingPerAssistActivity.class, bundle);

        } else if(tag == R.id.tag_my_robot_adapter_skip_robot_chat_click_id) {
            // The cast below needs an entity; any other value is ignored.
            if(!(obj instanceof MyRobotEntity))return;

            MyRobotEntity entity = (MyRobotEntity) obj;
            Bundle bundle = new Bundle();
            bundle.putString("id", entity.getId() + "");
            // Settings are offered only for robots that are not on sale.
            bundle.putBoolean("showSetting", !entity.isSellStatus());
            skipActivity(PersonalAssistActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.add_robot)
            skipActivity(RobotShopListActivity.class);
    }

    @Override
    public void resultRobotList(List<MyRobotEntity> list, int page) {
        // The spinner stops whether or not any rows arrived.
        refreshLayout.setRefreshing(false);

        // An empty result replaces the list with the add-robot panel and leaves mList unchanged.
        if(list.size() == 0) {
            mLinearAddRobot.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }

        // Rows are replaced rather than appended, so the list shows only the latest result.
        mList.clear();
        mList.addAll(list);

        mLinearAddRobot.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        // The adapter and its footer are created once, on the first page result; later results
        // only notify the existing adapter.
        if(page == 1 && mAdapter == null) {
            mAdapter = new MyRobotAdapter(this, this, mList);
            mRecyclerview.setAdapter(mAdapter);

            // 底部按钮
            View bottomView = LayoutInflater.from(this).inflate(R.layout.footer_view, mRecyclerview, false);
            mAdapter.addFooterView(bottomView);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * This screen shows only the robot list; the other callbacks of the shared view interface do
     * nothing here.
     */
    @Override
    public void resultPublishList(List<MyPublishEntity> list, int page) {

    }

    @Override
    public void resultBuyList(List<MyBuyEntity> list, int page) {

    }

    @Override
    public void resultDownOrUpRobot() {

    }

    @Override
    public void resultDeleteOrder() {

    }

    @Override
    public void resultCloseOrder() {

    }

    @Override
    public void resultDeletePublishRobot() {

    }

    @Override
    public void resultLowerShelfReason(String reason) {

    }

    @Override
    public void failed(SpException e) {
        // Stops the spinner so a failed request doesn't leave it running, then shows the error
        // text.
        refreshLayout.setRefreshing(false);
        UI.showToastSafety(e.toString());
    }

    @Override
    public void onRefresh() {
        // Also called from onResume, so the spinner shows both on a pull and on a return to the
        // screen.
        refreshLayout.setRefreshing(true);
        mPresenter.requireFirstRobotList();
    }
}
