/*
 * Shows the user's published robots in one of two modes picked by the "action" extra: robots on
 * sale (type 1) or robots taken down (type 2). initData asks MyRobotPresenter for the first page.
 * Results come back through the MyRobotViewInterface callbacks and fill mList, which
 * MyPublishAdapter displays by reference. Row buttons report to itemClick with an id and a row
 * position. Take-down and delete store clickItem and position, then open a confirm dialog whose
 * confirm button arrives in menuClick, and menuClick sends the presenter request. Success
 * callbacks reload the first page, and scrolling to the bottom asks for the next page while the
 * presenter reports more data.
 */
package com.lorsalia.sp.pages.robot.myRobot.v;

import android.os.Bundle;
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
import com.lorsalia.sp.pages.robot.myRobot.p.MyRobotPresenter;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.XCRecyclerView;
import com.lorsalia.sp.views.dialogg.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的机器人，
 * 1. 针对正在出售的
 * 2. 针对下架的机器人
 */
public class MyPublishActivity extends BaseActivity
		implements MenuClickListener, ItemClickListener, MyRobotViewInterface, XCRecyclerView.ScrollChangedCallback {
	/**
	 * Launch mode read from the "action" extra. It picks the title, empty-state text and list
	 * type, and is passed to the adapter so rows use the matching layout.
	 */
	private int 				mAction;
	private MyPublishAdapter    mAdapter;
	private XCRecyclerView      mRecyclerView;
	private List<MyPublishEntity> mList;
	private MyRobotPresenter mPresenter;
	/**
	 * List type sent to every presenter list request: 1 in on-sale mode, 2 in taken-down mode. It
	 * stays 0 if the action matches neither.
	 */
	private int                   mType;
	private LinearLayout          mLinear;
	private TextView              mPublishText;

	/**
	 * Pending confirmed action run by menuClick: 1 takes down, 2 deletes from the on-sale popup, 3
	 * deletes a taken-down robot, and -1 runs nothing.
	 */
	private int clickItem = -1;
	/**
	 * Index into mList of the last clicked row. resultLowerShelfReason also reads it to pick its
	 * dialog title, so it must still point at the row whose reason was requested.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_publish);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		mRecyclerView = findViewById(R.id.my_publish_recycler);
		mLinear = findViewById(R.id.add_robot_linear);
		mPublishText = findViewById(R.id.publish_add_robot);
		TextView immediately = findViewById(R.id.immediate_release);
		immediately.setOnClickListener(this);
		mPublishText.setOnClickListener(this);

		// The footer shows load-more status, switched through footerStatus in resultPublishList
		// and scrollBottom.
		mRecyclerView.addFooterView();
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mAction = bundle.getInt("action");
		}
		mPresenter = new MyRobotPresenter(this);
		showLoading();
		if (mAction == IntentAction.ACTION_MY_PUBLISH_ROBOT) {
			// In on-sale mode the title bar gets a right icon. Its click arrives in menuClick as
			// lin_right and opens this same activity in taken-down mode.
			initTitle(true, -1, UI.getString(R.string.my_publish), R.mipmap.robots_navbar_icon_remove, this);
			mPublishText.setText(UI.getString(R.string.release_robot));
			mPublishText.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.robots_publish_pic_empty), null, null);

			mType      = 1;
			mPresenter.requireFirstPublishList(mType); //代表上架的机器人
		}else if (mAction == IntentAction.ACTION_UNDERCARRIAGE_ROBOT) {
			initTitle(true, -1, UI.getString(R.string.dismounting_robot), "", null);
			mPublishText.setText(UI.getString(R.string.lower_shelf_robots));
			mPublishText.setCompoundDrawablesWithIntrinsicBounds(null, UI.getDrawable(R.mipmap.robots_remove_pic_empty), null, null);
			mType      = 2;
			mPresenter.requireFirstPublishList(mType); //代表下架的机器人
		}
		mList = new ArrayList<>();
		mRecyclerView.setLayoutManager(cycleManager);
		mRecyclerView.setScrollChangedCallback(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.immediate_release) {
			skipActivity(MyRobotActivity.class);
		}
	}

	//每个子项目的点击事件
	@Override
	public void itemClick(int itemId, Object extra) {
		//控件的监听
		if (itemId == R.id.tag_my_publish_adapter_undercarriage_robot_click_id) { //下架机器人点击事件
			// These two ids come from the adapter's shared popup menu. The action only runs after
			// the dialog's confirm button reaches menuClick.
			clickItem = 1;
			// Only these ids cast extra. Share is not handled here.
			position = (int) extra;
			AlertDialogUtil.createConfirmDialog(this, null,
					String.format(UI.getString(R.string.are_you_sure_to_dismount_the_robot), "\n"),
					UI.getString(R.string.ensure),
					UI.getString(R.string.cancel_move),this).show();
		}else if (itemId == R.id.tag_my_publish_adapter_delete_click_id) {   //直接删除机器人点击事件
			clickItem = 2;
			position = (int) extra;
			AlertDialogUtil.createConfirmDialog(this, null,
					String.format(UI.getString(R.string.are_you_sure_to_delete_the_robot), "\n"),
					UI.getString(R.string.ensure),
					UI.getString(R.string.cancel_move),this).show();
		}else if (itemId == mAdapter.ID_CLICKED_DELETE) {   //删除下架的机器人
			// Taken-down rows send this id from their delete button. On confirm it sends the same
			// delete request as case 2.
			clickItem = 3;
			position = (int) extra;
			AlertDialogUtil.createConfirmDialog(this, null, String.format(UI.getString(R.string.are_you_sure_to_delete_the_robot), "\n"), UI.getString(R.string.ensure), UI.getString(R.string.cancel_move),this).show();
		}else if (itemId == mAdapter.ID_CLICKED_REST_PUBLISH) {
			//重新上架
			position = (int) extra;
			// Re-publishing opens the same web page as editing, built from the entry id and the
			// robot id.
			MyPublishEntity entity = mList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("url", h5Url.getPublishRobot(entity.getId(), entity.getRobotId()));
			skipActivity(WebViewActivity.class, bundle);
		}else if (itemId == mAdapter.ID_CLICKED_LOWER_SHELF_REASON) {
			// Reset so that confirming the reason dialog, which also reports to menuClick, matches
			// no case in its switch.
			clickItem = -1;
			position = (int) extra;
			MyPublishEntity entity = mList.get(position);
			mPresenter.requireLowerShelfReason(Integer.valueOf(entity.getRobotId()));
		}else if (itemId == mAdapter.ID_CLICKED_EDIT) {
			position = (int) extra;
			MyPublishEntity entity = mList.get(position);
			Bundle bundle = new Bundle();
			bundle.putString("url", h5Url.getPublishRobot(entity.getId(), entity.getRobotId()));
			skipActivity(WebViewActivity.class, bundle);
		}

	}

	@Override
	public void menuClick(int id) {
		if (id == R.id.lin_right) { //我的下架机器人
			Bundle bundle = new Bundle();
			bundle.putInt("action", IntentAction.ACTION_UNDERCARRIAGE_ROBOT);
			skipActivity(MyPublishActivity.class, bundle);
		}else if (id == R.id.titlebar_go_back) { //返回
			finish();
		}else if (id == AlertDialogUtil.CONFIRM_ID) { //对话框的确认按钮
			// Each case reads the row saved in position when the dialog was opened.
			switch (clickItem) {
				case 1:
					MyPublishEntity entity = mList.get(position);
					mPresenter.requireDownOrUpRobot(entity.getId(), 2, Integer.valueOf(entity.getRobotId()));
					break;
				case 2:
					LoadingView.getInstance(this).show();
					entity = mList.get(position);
					mPresenter.requireDeletePublishRobot(entity.getId(), Integer.parseInt(entity.getRobotId()));
					break;
				case 3:
					LoadingView.getInstance(this).show();
					entity = mList.get(position);
					mPresenter.requireDeletePublishRobot(entity.getId(), Integer.parseInt(entity.getRobotId()));
					break;
			}

		}
	}

	/**
	 * 结果，我发布的机器人列表
	 * @param list list
	 */
	@Override
	public void resultPublishList(final List<MyPublishEntity> list, int type) {
		hideLoading();
		// An empty result shows the placeholder and hides the list, but leaves mList and the
		// adapter as they were.
		if (list.size() == 0) {//列表为空的情况
			mLinear.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}else {
			// The contents are replaced, not appended, so the adapter shows only the list passed
			// in this call.
			mList.clear();
			mList.addAll(list);
			mLinear.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			// The adapter is created on the first non-empty result and shares mList, so later
			// results only need notifyDataSetChanged.
			if(mAdapter == null){
				mAdapter = new MyPublishAdapter(this, mAction, this, mList);
				mRecyclerView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// After each result the footer reads "no data". scrollBottom switches it to loading
			// while a next page is requested.
			mRecyclerView.footerStatus(XCRecyclerView.FOOTER_STATUS.NOT_DATA);
		}

	}

	@Override
	public void resultBuyList(List<MyBuyEntity> list, int type) {

	}

	@Override
	public void resultRobotList(List<MyRobotEntity> list, int type) {

	}

	@Override
	public void resultDeletePublishRobot() { //删除成功之后
		// Hides the loading view shown by menuClick cases 2 and 3, then reloads the first page of
		// the current type.
		LoadingView.getInstance(this).hide();
		UI.showToastSafety(UI.getString(R.string.delete_robot_success));
		mPresenter.requireFirstPublishList(mType);
	}

	@Override
	public void resultDownOrUpRobot() {
		LoadingView.getInstance(this).hide();
		UI.showToastSafety(UI.getString(R.string.dismounting_robot_success));
		mPresenter.requireFirstPublishList(mType);
	}

	@Override
	public void resultDeleteOrder() {

	}

	@Override
	public void resultCloseOrder() {
		mPresenter.requireFirstPublishList(mType);
	}

	/**
	 * 查看下架原因
	 * @param reason reason
	 */
	@Override
	public void resultLowerShelfReason(String reason) { //点击查看之后结果
		// The title follows the clicked row's withdrawalType: 1 gives the active take-down text
		// and any other value gives the platform text. With an empty second button only one button
		// is offered, and its confirm reaches menuClick with clickItem at -1.
		AlertDialogUtil.createConfirmDialog(this,
				UI.getString(mList.get(position).getWithdrawalType() == 1 ?
						R.string.active_down_frame : R.string.platform_lower_shelf),
				reason,
				UI.getString(R.string.i_am_know),"", this).show();
	}

	@Override
	public void failed(SpException e) {
		hideLoading();
		// For this error code the first page is requested again before the toast is shown.
		if (e.getErrorCode() == 60021) {
			mPresenter.requireFirstPublishList(mType);
		}
		UI.showToastSafety(e.toString());
	}

	@Override
	public void scrollBottom() {
		// hasMoreData is read directly from the presenter. Both modes send the same next-page
		// request with mType.
		if (mPresenter.hasMoreData) {
			if(mAction == IntentAction.ACTION_MY_PUBLISH_ROBOT) {
				mPresenter.requireNextPublishList(mType);
			}else if(mAction == IntentAction.ACTION_UNDERCARRIAGE_ROBOT) {
				mPresenter.requireNextPublishList(mType);
			}
			mRecyclerView.footerStatus(XCRecyclerView.FOOTER_STATUS.LOADING_MORE);
		}else{
			mRecyclerView.footerStatus(XCRecyclerView.FOOTER_STATUS.NOT_DATA);
		}
	}
}
