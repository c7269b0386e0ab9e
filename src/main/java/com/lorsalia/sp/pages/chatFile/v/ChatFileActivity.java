/*
 * Lists a single chat's images and videos grouped by date and opens the viewer at the one tapped.
 * initData builds a ChatFilePresenter from the "username" extra and calls requireImage, which
 * answers through imagePath. imagePath keeps the flat message list, which itemClick later hands to
 * ViewPageActivity together with the tapped message's index.
 */
package com.lorsalia.sp.pages.chatFile.v;

import android.os.Bundle;
import android.widget.ListView;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.chatFile.ChatFileAdapter;
import com.lorsalia.sp.pages.chatFile.ViewPageActivity;
import com.lorsalia.sp.pages.chatFile.p.ChatFilePresenter;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *	聊天图片界面
 */
public class ChatFileActivity extends BaseActivity implements ChatFileViewInterface, ItemClickListener {
	
	private ListView mListView;
	private DefaultView defaultView;
	private List<DTMessage> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chat_file);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		titleLineHeightMode(2);
		defaultView = (DefaultView) findViewById(R.id.default_view);
		mListView = (ListView) findViewById(R.id.list);
	}
	
	@Override
	protected void initData() {
		initTitle(true, -1, UI.getString(R.string.chat_file), null, null);
		updateTitleBarColor(UI.getColor(R.color.bg_f6));

		Bundle bundle = getIntent().getExtras();
		// Without extras there is no contact to look up, so the screen closes.
		if(bundle != null) {
			defaultView.initContent(R.mipmap.chat_search_emptypic, UI.getString(R.string.no_media_chat_history), 2);
			ChatFilePresenter presenter = new ChatFilePresenter(this, bundle.getString("username"), DTConstant.ChatType.SINGLE);
			presenter.requireImage();
		} else {
			finish();
		}
	}

	@Override
	public void imagePath(LinkedHashMap<String, List<DTMessage>> mListHashMap, List<DTMessage> mList) {
		// Kept for itemClick; it stays null if the presenter never calls back.
		this.mList = mList;
		if(this.mList != null) {
			ChatFileAdapter adapter = new ChatFileAdapter(this, mListHashMap, this);
			mListView.setAdapter(adapter);
		}
		defaultView.updateData(mList);
		
	}

	@Override
	public void itemClick(int action, Object object) {
		// Only a CHAT_FILE_CLICK action carrying a message opens the viewer. The whole flat list
		// is sent so the viewer can page across all the media, starting at the clicked message's
		// index in that list.
		if(action == IntentAction.CHAT_FILE_CLICK && object instanceof DTMessage) {
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList("info", (ArrayList) mList);
			bundle.putInt("position", mList.indexOf(object));
			skipActivity(ViewPageActivity.class, bundle);
		}
	}

}
