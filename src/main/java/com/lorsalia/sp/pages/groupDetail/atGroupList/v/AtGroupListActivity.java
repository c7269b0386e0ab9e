/*
 * Lets the user pick one group member to mention. It reads a group id from the launching intent,
 * asks AtGroupPresenter for the members, and shows them through AtGroupListAdapter with a letter
 * side bar and a search box. The first load and each search both return through searchedMember,
 * which builds the adapter once and afterwards only refreshes it. Tapping a member ends the page
 * with that member's parallel id and display nick.
 */
package com.lorsalia.sp.pages.groupDetail.atGroupList.v;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.groupDetail.atGroupList.p.AtGroupPresenter;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.NewSearchView;
import com.lorsalia.sp.views.SideBar;

import java.util.List;

/**
 * 群组详情点击@按钮 点击群成员跳转的页面
 */
public class AtGroupListActivity extends BaseActivity implements ItemClickListener, SideBar.OnTouchingLetterChangedListener, NewSearchView.OnSearchChangedListener, AtGroupViewInterface {

	private RecyclerView rv;
	private AtGroupListAdapter adapter;

	private NewSearchView search;
	private SideBar sideBar;
	private TextView notData;

	private String groupId;
	private AtGroupPresenter presenter;

	private static final String TAG = "AtGroupListActivity";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		setContentView(R.layout.activity_at_group_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		rv = findViewById(R.id.recyclerView);
		search = findViewById(R.id.search);
		sideBar = findViewById(R.id.side);
		notData = findViewById(R.id.tv_not_data);
	}

	@Override
	protected void initData() {
		initTitle(true, R.mipmap.nav_new_icon_close, UI.getString(R.string.one_member_be_selected_by_you), null, null);
		titleLineHeightMode(-1);
		rv.setLayoutManager(cycleManager);

		sideBar.setOnTouchingLetterChangedListener(this);
		search.setOnClickListener(this);
		search.setOnSearchChangedListener(this);

		// Without extras there is no group to load, so the page closes at once and presenter stays
		// null.
		Bundle bd = getIntent().getExtras();
		if(bd != null){
			groupId = bd.getString("groupId");
			presenter = new AtGroupPresenter(this);

			showLoading();
			presenter.requireMembers(groupId);
		}else{
			finish();
		}

	}

	@Override
	public void itemClick(int position, Object item) {
		// The first argument carries a view id, not a row index: the adapter reports every row tap
		// as R.id.ll_layout with its entity.
		switch (position){
			case R.id.ll_layout:
				if(item instanceof ContactListEntity){
					ContactListEntity e = (ContactListEntity)item;
					String n1 = e.getNickname();
					String n2 = e.getRemarks();
					String n3 = e.getGroupNick();
					// Names go in the adapter's display order (remark, group nick, nickname), and
					// the adapter wrote the group nick onto the entity while binding, so the
					// result matches the tapped row.
					setResult(e.getParallelId(), UI.getNickName(n2, n3, n1));
				}
				break;
		}
	}

	/**
	 * 设置返回数据
	 * @param sid
	 * @param nick
	 */
	private void setResult(String sid, String nick){
		Bundle bd = new Bundle();
		bd.putString("parallelId", sid);
		bd.putString("nick", nick);
		Intent intent = new Intent();
		intent.putExtras(bd);
		// -1 is Activity.RESULT_OK; the caller reads the extras "parallelId" and "nick".
		setResult(-1,intent);
		finish();
	}

	@Override
	public void textChanged(String s) {
		searchClicked(s);
	}

	@Override
	public void searchClicked(String s) {
		search.setTagMap("key", s);
		presenter.searchMembersByKey(s);
	}

	@Override
	public void searchedMember(List<ContactListEntity> list) {
		hideLoading();

		String key = search.getTagString("key");
		// Later results are not handed to the adapter; it rebuilds its index from the list it was
		// built with, and only the highlight key changes.
		if(adapter == null){
			adapter = new AtGroupListAdapter(list, this);
			adapter.setGroupId(groupId);

			rv.setAdapter(adapter);
		}else{
			adapter.setSearchContent(key);
			adapter.notifyList();
		}

		sideBar.updateArray(adapter.getWordArray());

		if(list.size() > 0){
    		notData.setVisibility(View.GONE);
    	}else{
            String str = StringUtil.toHtmlTextStr(key, UI.getString(R.string.color_ff6951));
            str = String.format(UI.getString(R.string.not_found_the_members_from_the_group), str);

    		notData.setText(Html.fromHtml(str));
    		notData.setVisibility(View.VISIBLE);
    	}
	}

	@Override
	public void onTouchingLetterChanged(int pos) {
		// -1 means no matching letter; otherwise that row is scrolled to the top with no offset.
		if (pos == -1) {
			return;
		}
		cycleManager.scrollToPositionWithOffset(pos, 0);
	}

	@Override
	public void failed(SpException exception) {
		hideLoading();

	}

}
