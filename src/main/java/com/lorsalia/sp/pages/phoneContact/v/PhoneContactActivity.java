/*
 * Shows the phone-contact page, an alphabet-indexed list with add-friend and invite actions.
 * initData wires the views, creates three presenters and starts fetchLocalContacts behind a
 * loading indicator. phoneList and screenData come back with the presenter's list, which
 * updateData adopts once and afterwards only refreshes. Add taps go to AddFriendPresenter, whose
 * answer arrives in addFriendStatus or failed. This activity is the click listener for the
 * adapter, the bottom dialog and the share panel, so all their taps meet in itemClick.
 */
package com.lorsalia.sp.pages.phoneContact.v;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.addFriend.p.AddFriendPresenter;
import com.lorsalia.sp.pages.addFriend.v.AddFriendViewInterface;
import com.lorsalia.sp.pages.phoneContact.p.PhoneContactPresenter;
import com.lorsalia.sp.pages.search.common.v.SearchActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.utils.umeng.share.p.SharePresenter;
import com.lorsalia.sp.utils.umeng.share.v.ShareViewInterface;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.SharePanelView;
import com.lorsalia.sp.views.SideBar;
import com.lorsalia.sp.views.dialogg.IKnowView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * 描述： 通讯录
 */
public class PhoneContactActivity extends BaseActivity implements ItemClickListener,SideBar.OnTouchingLetterChangedListener,PhoneContactViewInterface, ShareViewInterface, AddFriendViewInterface {

	public PhoneContactPresenter presenter;
	private NewSearchView searchView;
	private RecyclerView recyclerView;
	private SideBar sideBar;
	/**
	 * Null until the first result, then the same list object the presenter keeps refilling.
	 */
	private List<PhoneContactEntity> mList;
	private PhoneContactAdapter adapter;
	private Bundle bundle;
	private BottomDialogView dialogView;
	private SharePresenter sharePresenter;
	private SharePanelView mSharePanelView;
	private AddFriendPresenter addFriendPresenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		UI.logE(savedInstanceState);
		setContentView(R.layout.activity_phone_contact);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		searchView = (NewSearchView) findViewById(R.id.search);
		recyclerView = (RecyclerView) findViewById(R.id.rl);
		sideBar = (SideBar) findViewById(R.id.side);
		dialogView = (BottomDialogView) findViewById(R.id.del_box);
	}

	@Override
	protected void initData() {
		initTitle(true, -1,UI.getString(R.string.phone_contact),null,null);
		titleLineHeightMode(-1);
		searchView.setOnClickListener(this);
		recyclerView.setLayoutManager(cycleManager);
		sideBar.setOnTouchingLetterChangedListener(this);
		// The activity serves as both the view and the Context the presenter uses to read the
		// address book.
		presenter = new PhoneContactPresenter(this,this);
		sharePresenter = new SharePresenter(this,this);
		addFriendPresenter = new AddFriendPresenter(this);
		dialogView.setOnItemClickListener(this);
		// Hidden again in phoneList or failed.
		showLoading();
		presenter.fetchLocalContacts();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.search) {
			// The bundle is created once and reused for later search taps.
			if(this.bundle == null) this.bundle = new Bundle();
			this.bundle.putInt("action", SearchActivity.ACTION_SEARCH_USER_FROM_PHONE_CONTACT);
			skipActivity(SearchActivity.class, bundle);
		}
	}

	/**
	 * On the first call the adapter is built on the given list. Later calls only rebuild the
	 * letter index and redraw, which is enough because the presenter passes the same list it
	 * refills in place. The side bar is then given the letter-to-position map.
	 */
	private void updateData(List<PhoneContactEntity> list) {
		if (mList == null) {
			mList = list;
			adapter = new PhoneContactAdapter(mList, this);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.notifyList();
		}
		sideBar.updateArray(adapter.getWordArray());
	}

	@Override
	public void itemClick(int viewId, Object data) {
		// Taps are told apart by the id the sender passes: the adapter's add and invite ids, the
		// dialog's action code, or a share-panel platform. Row taps with R.id.ll_layout match no
		// branch.
		if (viewId ==adapter.id_add) {
			final PhoneContactEntity entity = (PhoneContactEntity) data;
			showLoading();
			// Sends the contact's server id and address-book name with the CONTACT source.
			addFriendPresenter.requireAddFriend(entity.getParallelId(), entity.getLocalname(), Status.ADDED_SOURCE.CONTACT);
		} else if (viewId ==adapter.id_invite) {
			final PhoneContactEntity entity = (PhoneContactEntity) data;
			showDialogView(IntentAction.REQUEST_DIALOG_SHARE, entity.getNickname());
		} else if (viewId == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
			showLoading();
			addFriendPresenter.removeBlackAndAddFriend();
		} else if (viewId == SharePanelView.TIPS_WECHAT || viewId == SharePanelView.TIPS_WECHAT_MOMENTS
				|| viewId == SharePanelView.TIPS_QQ || viewId == SharePanelView.TIPS_QQ_ZONE) {
			// 分享面板的平台：邀请下载
			SHARE_MEDIA media = viewId == SharePanelView.TIPS_WECHAT ? SHARE_MEDIA.WEIXIN : viewId == SharePanelView.TIPS_WECHAT_MOMENTS
					? SHARE_MEDIA.WEIXIN_CIRCLE : viewId == SharePanelView.TIPS_QQ ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE;
			// The shared link is the download URL filled with the current user's QR code value.
			sharePresenter.share(media, String.format(h5Url.APK_DOWNLOAD_URL, Cache.userData.getQrCode()),
					UI.getString(R.string.shared_title), UI.getString(R.string.shared_content));
		}
	}

	/**
	 * 执行底部对话框的逻辑
	 *
	 * @param action requestCode
	 */
	private void showDialogView(int action, String name) {
		// The bottom dialog is shown with the action code, and itemClick handles
		// REQUEST_REMOVE_ADD_FRIEND under that same code. The share branch builds a new panel on
		// every call.
		if (action == IntentAction.REQUEST_DIALOG_DELETE) {
			dialogView.setData(UI.getString(R.string.whether_delete_or_not), UI.getString(R.string.ensure), UI.getColor(R.color.red), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
			dialogView.show(action, name);
		} else if (action == IntentAction.REQUEST_DIALOG_SHARE) {
			mSharePanelView = new SharePanelView(this);
			mSharePanelView.showSharePanel();
			mSharePanelView.setOnItemClickListener(this);
			mSharePanelView.isAllSharePanel(false);
		} else if (action == IntentAction.REQUEST_REMOVE_ADD_FRIEND) {
			dialogView.setData(String.format(UI.getString(R.string.xxx_be_blacked), name), UI.getString(R.string.remove_and_add), UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
			dialogView.show(action, name);
		}
	}

	@Override
	public void onTouchingLetterChanged(int position) {
		// -1 means the touched letter has no position, so the list stays where it is.
		if(position == -1) return;
		// Offset 0 puts the letter's first row at the top.
		cycleManager.scrollToPositionWithOffset(position, 0);
	}

	@Override
	public void resultUserShip(int friendShip, String nickName, String phone) {

	}

	@Override
	public void phoneList(List<PhoneContactEntity> list) {
		hideLoading();
		updateData(list);
	}

	@Override
	public void screenData(List<PhoneContactEntity> list) {
		// Search results leave the loading indicator alone.
		updateData(list);
	}

	@Override
	public void failed(SpException e) {
		hideLoading();
		// An error code equal to an ADDED_SOURCE value means adding through that source is refused
		// and gets a dialog; any other error becomes a toast.
		if(e.getErrorCode() == Status.ADDED_SOURCE.GROUP){
			IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_group));
		}else if(e.getErrorCode() == Status.ADDED_SOURCE.PHONE){
			IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_phone));
		}else if(e.getErrorCode() == Status.ADDED_SOURCE.CONTACT){
			IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_contact));
		}else if(e.getErrorCode() ==Status.ADDED_SOURCE.SCAN){
			IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_scan));
		}else if(e.getErrorCode() == Status.ADDED_SOURCE.PARALLED_ID){
			IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_paralled_id));
		}else if(e.getErrorCode() == Status.ADDED_SOURCE.AI_ADD) {
			IKnowView.getInstance(this).setBtText(UI.getString(R.string.ok)).show(UI.getString(R.string.can_not_add_by_paralled_id));
		}else {
			UI.showToastSafety(e.toString());
		}
	}

	@Override
	public void shareSuccess(Map<String, String> realResultMap, SHARE_MEDIA platform) {
		UI.showToastSafety(UI.getString(R.string.invited_success));
	}

	@Override
	public void shareFailed(String message) {
		UI.showToastSafety(message);
	}

	@Override
	public void addFriendStatus(int friendShip, String userId, String nickName) {
		hideLoading();
		// A contact who blocked the user gets a notice, and a contact the user blocked opens the
		// remove-and-add dialog. Any other status counts as a sent request.
		if (friendShip == Status.FriendsStatus.BE_BLACKED) {
			IKnowView.getInstance(this).show(String.format(UI.getString(R.string.x_refuse_accept_your_apply),nickName));
		} else if (friendShip == Status.FriendsStatus.BLACK) {
			showDialogView(IntentAction.REQUEST_REMOVE_ADD_FRIEND, nickName);
		} else {
			UI.showToastSafety(UI.getString(R.string.sent_add_friend_apply));
		}
	}
}
