/*
 * Shows the files from a one-to-one chat with the user named in the "username" intent extra.
 * initData creates a ChatFilePresenter for a single chat and asks it for the images. The presenter
 * answers through imagePath with two forms of the same messages: a grouped map that feeds the list
 * adapter, and a flat list that this activity keeps. When an item is clicked, that flat list and
 * the clicked position are handed to ViewPageActivity.
 */
package com.lorsalia.sp.pages.chatFile.v;

import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.chatFile.ChatFileAdapter;
import com.lorsalia.sp.pages.chatFile.ViewPageActivity;
import com.lorsalia.sp.pages.chatFile.p.ChatFilePresenter;
import com.lorsalia.sp.utils.UI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ChatFile extends BaseActivity implements MenuClickListener, ChatFileViewInterface, ItemClickListener {

    private ChatFilePresenter mPresenter;

    private String mUserName;

    private ListView mListView;

    private List<DTMessage> mList;

    private ChatFileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate runs, so it is already in place during the base
        // class's setup.
        setContentView(R.layout.activity_chat_file);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {

        initTitle(true,-1, UI.getString(R.string.chat_file),"" ,this);

        mListView = (ListView) findViewById(R.id.list);
    }

    @Override
    protected void initData() {

        // Requires the launching intent to carry extras with a "username" string;
        // ChatSearchActivity supplies it under that key.
        mUserName = getIntent().getExtras().getString("username");

        // The chat type is fixed to single here, even though ChatSearchActivity can also search
        // group chats.
        mPresenter = new ChatFilePresenter(this, mUserName, DTConstant.ChatType.SINGLE);

        mPresenter.requireImage();
    }

    @Override
    public void imagePath(LinkedHashMap<String, List<DTMessage>> list,List<DTMessage> dtMessageList) {

        this.mList = dtMessageList;

        // The adapter is only built when the flat list is non-null, because clicks later pass that
        // list on.
        if (mList != null) {

            mAdapter = new ChatFileAdapter(this, list, this);

            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void menuClick(int id) {

    }

    @Override
    public void itemClick(int action, Object object) {


    if (action == IntentAction.CHAT_FILE_CLICK) {

        Bundle bundle = new Bundle();

        // The whole flat list goes to the viewer, not just the clicked message; the cast only
        // holds if the presenter delivered an ArrayList.
        bundle.putParcelableArrayList("info", (ArrayList<? extends Parcelable>) mList);

        // The adapter reports the clicked position as a String, so it is forwarded as a String.
        bundle.putString("position", (String)object);

        skipActivity(ViewPageActivity.class,bundle);
    }

    }
}
