/*
 * Shows the user's bought or sold robot orders, chosen by the "action" extra, as a paged list
 * backed by MyRobotPresenter. initData sets the title and empty-state texts, picks list type 1 for
 * bought or 2 for sold, and asks for the first page. Scrolling to the bottom asks for the next
 * page of the same type. Row buttons report through itemClick, which either opens payment, a web
 * page or a chat at once, or remembers the row and shows a confirm dialog. That dialog's confirm
 * button, handled in menuClick, sends the delete or close request. Results update the list in
 * place, and order numbers deleted here are kept so that later pages leave them out.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priviren.aimcore.DTConstant;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.chat.v.ChatActivity;
import com.lorsalia.sp.pages.robot.myRobot.p.MyRobotPresenter;
import com.lorsalia.sp.pages.robot.robotShop.home.v.RobotShopListActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.NativeUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.XCRecyclerView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class MyBuyActivity extends BaseActivity implements ItemClickListener, MyRobotViewInterface,
        MenuClickListener, XCRecyclerView.ScrollChangedCallback {
    /**
     * 请求参数
     */
    private int mAction;

    private XCRecyclerView mRecycler;
    private LinearLayout mLinear;
    private TextView mAddRobotText;
    private TextView mImmediateRelease;
    private MyBuyAdapter mAdapter;
    /**
     * Rows the adapter shows: the presenter's accumulated list minus deleted orders. Row positions
     * from the adapter index into this list.
     */
    private List<MyBuyEntity> mList;
    private MyRobotPresenter mPresenter;
    /**
     * Order numbers removed on this screen. resultBuyList filters them out because the presenter's
     * own list still holds those entries.
     */
    private final List<Object> mDeletedOrders = new ArrayList<>();


    //1：删除订单 3：取消订单
    private int clickItem = -1;
    /**
     * Adapter position of the row that the pending dialog or last click refers to. menuClick and
     * the delete and close results read it.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_buy);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mRecycler = (XCRecyclerView) findViewById(R.id.my_buy_recycler);
        mLinear = (LinearLayout) findViewById(R.id.add_buy_robot_linear);
        mAddRobotText = (TextView) findViewById(R.id.buy_add_robot);
        mImmediateRelease = (TextView) findViewById(R.id.immediate_release);
        mImmediateRelease.setOnClickListener(this);

        mRecycler.addFooterView();
    }

    @Override
    protected void initData() {
        mPresenter = new MyRobotPresenter(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            mAction = bundle.getInt("action");

        showLoading();
        if (mAction == IntentAction.ACTION_SELL_OUT_ROBOT) {
            initTitle(true, -1, UI.getString(R.string.my_sell_out_robot), "", null);
            mAddRobotText.setText(UI.getString(R.string.selling_robots));
            mImmediateRelease.setText(UI.getString(R.string.immediate_release));
            mPresenter.requireFirstBuyList(2);
        } else if (mAction == IntentAction.ACTION_BUY_ROBOT) {
            initTitle(true, -1, UI.getString(R.string.my_buy_robot), "", null);
            mAddRobotText.setText(UI.getString(R.string.buy_robots));
            mImmediateRelease.setText(UI.getString(R.string.go_robot_shop));
            mPresenter.requireFirstBuyList(1);
        }
        mList = new ArrayList<>();
        mRecycler.setLayoutManager(cycleManager);
        mRecycler.setScrollChangedCallback(this);
    }

    @Override
    public void itemClick(int position, Object object) {
        // The click id arrives in the position argument and the row position arrives in object,
        // which must be an Integer for the casts below.
        if (position == R.id.tag_my_sell_adapter_delete_order_click_id || position == mAdapter.ID_CLICKED_BUY_DELETE_ORDER) {
            //删除订单
            clickItem = 1;
            // Only the row is remembered here; the request goes out in menuClick once the dialog
            // is confirmed.
            this.position = (int) object;
            AlertDialogUtil.createConfirmDialog(MyBuyActivity.this, null,
                    String.format(UI.getString(R.string.enter_delete_order), "\n"), UI.getString(R.string.ensure),
                    UI.getString(R.string.cancel_move), this).show();
            return;
        } else if (position == mAdapter.ID_CLICKED_BUY_WANT_TO_PAY) {
            //点击继续支付 进入支付流程
            if (object instanceof Integer) {
                // Payment starts straight away for that row's order number, with no confirm
                // dialog.
                NativeUtil.appSkipCMSPay(mList.get((Integer) object).getOrderNumber());
            }
            return;
        } else if (position == mAdapter.ID_CLICKED_CLOSE_TRANSACTION) {
            clickItem = 3;
            this.position = (int) object;
            AlertDialogUtil.createConfirmDialog(MyBuyActivity.this, null,
                    String.format(UI.getString(R.string.enter_close_order), "\n"), UI.getString(R.string.ensure),
                    UI.getString(R.string.cancel_move), this).show();
            return;
        } else if (position == mAdapter.ID_CLICKED_FEEDBACK_PROBLEM) {
            this.position = (int) object;
            MyBuyEntity entity = mList.get(this.position);
            Bundle bundle = new Bundle();
            // Opens the order's detail page in the web view.
            bundle.putString("url", h5Url.getOrderDetailUrl(entity.getOrderNumber()));
            skipActivity(WebViewActivity.class, bundle);
            return;
        } else if (position == mAdapter.ID_CLICKED_CONTACT_SELLER_OR_BUYERS) {
            this.position = (int) object;
            Bundle bundle = new Bundle();
            bundle.putInt("chatType", DTConstant.ChatType.SINGLE);
            // Opens a one-to-one shop chat with the row's contact person.
            bundle.putString("parallelId", mList.get(this.position).getContactPerson());
            bundle.putBoolean("isShopChat", true);
            skipActivity(ChatActivity.class, bundle);
            return;
        }
    }

    @Override
    public void menuClick(int menuId) {
        // confirm button of the dialog
        if (menuId == AlertDialogUtil.CONFIRM_ID) {
            // clickItem still holds the value set by the last itemClick. Any other value, such as
            // the initial -1, sends nothing.
            switch (clickItem) {
                case 1://删除订单
                    showLoading();
                    mPresenter.requireDeleteOrder(mList.get(position).getOrderNumber());
                    break;
                case 3://取消订单
                    showLoading();
                    mPresenter.requireCloseOrder(mList.get(position).getOrderNumber());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // In sold mode the button leads to the user's own robots, and otherwise to the robot shop.
        if (v.getId() == R.id.immediate_release) {
            if (mAction == IntentAction.ACTION_SELL_OUT_ROBOT)
                skipActivity(MyRobotActivity.class);
            else
                skipActivity(RobotShopListActivity.class);
        }
    }

    @Override
    public void resultRobotList(List<MyRobotEntity> list, int currentPage) {

    }

    @Override
    public void resultPublishList(List<MyPublishEntity> list, int currentPage) {

    }

    @Override
    public void resultBuyList(List<MyBuyEntity> list, int currentPage) {
        hideLoading();
        // The presenter passes its accumulated list, so this list is empty only when the first
        // page returned nothing. In that case mList and the adapter stay as they were.
        if (list.size() == 0) {
            mLinear.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            return;
        }
        // Rebuilt from the full accumulated list on every page, so after page n the adapter holds
        // pages 1 to n.
        mList.clear();
        for (MyBuyEntity entity : list)
            if (!mDeletedOrders.contains(entity.getOrderNumber()))
                mList.add(entity);
        mLinear.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);
        if (mAdapter == null) {
            mAdapter = new MyBuyAdapter(MyBuyActivity.this, mAction, this, mList);
            mRecycler.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The footer is reset after every page. scrollBottom switches it to loading when it asks
        // for more.
        mRecycler.footerStatus(XCRecyclerView.FOOTER_STATUS.NOT_DATA);
    }

    @Override
    public void resultDeletePublishRobot() {

    }

    @Override
    public void resultDeleteOrder() {
        LoadingView.getInstance(this).hide();
        // The number is recorded before removal so the entry stays hidden when the next page
        // rebuilds mList from the presenter's list, which still contains it.
        mDeletedOrders.add(mList.get(position).getOrderNumber());
        mList.remove(position);
        UI.showToastSafety(UI.getString(R.string.order_delete_success));
        mAdapter.notifyDataSetChanged();
        if (mList.size() == 0) {
            mLinear.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
        }
    }

    @Override
    public void resultDownOrUpRobot() {

    }

    @Override
    public void resultCloseOrder() {
        hideLoading();
        // Records the closer's status on the entry in place (-2 seller in the sold list, -1 buyer)
        // instead of reloading the list.
        mList.get(position).setBusinessStatus(mAction == IntentAction.ACTION_SELL_OUT_ROBOT ? -2 : -1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void resultLowerShelfReason(String reason) {

    }

    @Override
    public void failed(SpException e) {
        // Every failed request, whether a list page or an action, ends here, and the error text is
        // shown as a toast.
        hideLoading();
        UI.showToastSafety(e.toString());
    }

    @Override
    public void scrollBottom() {
        // hasMoreData turns false after a page shorter than the page size. While an earlier load
        // is pending, the presenter ignores the request, but the footer still switches to loading.
        if (mPresenter.hasMoreData) {
            // Asks for the same list type initData used: 1 for bought, 2 for sold.
            if (mAction == IntentAction.ACTION_BUY_ROBOT)
                mPresenter.requireNextBuyList(1);
            else if (mAction == IntentAction.ACTION_SELL_OUT_ROBOT)
                mPresenter.requireNextBuyList(2);
            mRecycler.footerStatus(XCRecyclerView.FOOTER_STATUS.LOADING_MORE);
        } else
            mRecycler.footerStatus(XCRecyclerView.FOOTER_STATUS.NOT_DATA);
    }
}
