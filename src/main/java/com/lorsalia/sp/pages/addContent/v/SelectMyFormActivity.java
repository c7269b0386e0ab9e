/*
 * Lets the user pick one of their forms and hand it back to the calling screen.
 * AddContentPresenter loads the form list in pages, the first page on every resume and the next
 * when the list scrolls to the bottom, and delivers them to rusultFormList, which fills a
 * CustomerFormListAdapter and the empty-state view. The adapter reports taps on a form, which open
 * its preview page in WebViewActivity, and selection changes, which recolour the title menu. The
 * title's right menu returns the selected form as the parcelable "info" with result code
 * ACTION_SELECT_MY_FORM and closes the screen.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.addContent.p.AddContentPresenter;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.DefaultView;
import com.lorsalia.sp.views.XCRecyclerView;

import java.util.List;

@SuppressLint({"NewApi"})
public class SelectMyFormActivity extends BaseActivity implements AddContentViewInterface, ItemClickListener, MenuClickListener, XCRecyclerView.ScrollChangedCallback {
    private XCRecyclerView        mListView;
    private AddContentPresenter   mPresenter;
    private CustomerFormListAdapter mAdapter;
    private DefaultView           notCreateForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_my_form);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mListView      = (XCRecyclerView) findViewById(R.id.list_view);
        TextView mView = (TextView) findViewById(R.id.add_form);
        notCreateForm  = (DefaultView) findViewById(R.id.not_create_form);
        mView.setOnClickListener(this);
        initTitle(true, -1, UI.getString(R.string.select_form), UI.getString(R.string.completed), this);
        updateMenuTextColor(UI.getColor(R.color.tips_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the first page on every resume, so forms created on the web page show up on
        // return. mPresenter is assigned in initData, which has to run before this.
        mPresenter.requireFirstFormList(0);
    }

    @Override
    protected void initData() {
        mListView.setScrollChangedCallback(this);
        mListView.setLayoutManager(cycleManager);
        notCreateForm.initContent(R.mipmap.myforms_pic_empty, UI.getString(R.string.not_create_form), 1);
        mPresenter = new AddContentPresenter(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_form) {
            Bundle bundle = new Bundle();
            bundle.putString("url", h5Url.ADD_DIY_FORM);
            skipActivity(WebViewActivity.class, bundle);
        }
    }

    // The remaining AddContentViewInterface results are not used on this screen and are left
    // empty.
    @Override
    public void rusultSceneList(List<String> list) {

    }

    @Override
    public void rusultAddAllContent() {

    }

    @Override
    public void knowledgeDetails(ContentLibraryEntity entity) {

    }

    @Override
    public void rusultWordSoltInfo(List<String> list) {

    }

    @Override
    public void rusultApplicationInfo(List<String> list) {

    }

    @Override
    public void rusultFormList(List<FormListEntity> list, int type) {
        // The first result creates the adapter with that list; later results only notify it, so
        // new rows show only if the presenter fills the same list object it passed the first time.
        if (mAdapter == null) {
            mAdapter = new CustomerFormListAdapter(this, this, list);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        notCreateForm.updateData(list);
    }

    @Override
    public void failed(SpException e) {
        UI.logE(e.toString());
    }

    @Override
    public void itemClick(int type, Object result) {
        if (type == R.id.tag_customer_form_list_adapter_view_clicked_id) {
            FormListEntity mEntity = (FormListEntity) result;
            Bundle bundle = new Bundle();
            bundle.putString("url", h5Url.getFormPreview(mEntity.getId()));
            skipActivity(WebViewActivity.class, bundle);
        } else if (type == R.id.tag_add_content_activity_select_from_id && result instanceof Boolean) {
            boolean isChecked = (Boolean) result;
            updateMenuTextColor(UI.getColor(isChecked ? R.color.tips_color : R.color.theme_color));
        }
    }

    @Override
    public void menuClick(int id) {
        if (id == R.id.lin_right) {
            // With no adapter yet or no selected form, the menu tap does nothing and the screen
            // stays open.
            FormListEntity mEntity = mAdapter == null ? null : mAdapter.getClickFormList();
            if (mEntity == null) {
                return;
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("info", mEntity);
            intent.putExtras(bundle);
            setResult(IntentAction.ACTION_SELECT_MY_FORM, intent);
            finish();
        }
    }

    @Override
    public void scrollBottom() {
        // Reaching the bottom of the list asks the presenter for the next page of forms.
        mPresenter.requireNextFormList(0);
    }
}
