/*
 * Screen for creating or editing one delivery address, with the mode set by the "action" extra.
 * Edit mode pre-fills the form from a parcelled GoodsAddressEntity. The region choice comes back
 * from SelectGoodActivity as up to four district entries whose names are stored in selectArea.
 * Saving copies the form into the entity and hands it to EditAddressPresenter, whose result
 * arrives through saved(), deleted() or failed(). Typing or picking a region sets isBeforeEdit,
 * which makes back navigation ask whether to save first.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.v;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.p.EditAddressPresenter;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.DistrictsEntity;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.selectGoodsAddress.v.SelectGoodActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;
import com.lorsalia.sp.views.SwitchClickView;
import com.lorsalia.sp.views.dialogg.LoadingView;

public class EditAddressActivity extends BaseActivity implements MenuClickListener, EditAddressViewInterface, ItemClickListener, TextWatcher {


    /**
     * Values of the "action" extra; any other value leaves the screen in neither mode.
     */
    public static final int ACTION_ADD_ADDRESS = 0x0001;

    public static final int ACTION_EDIT_ADDRESS = 0x0002;

    private int action = ACTION_ADD_ADDRESS;

    /**
     * Current state of the default-address switch; written to the entity as 1 or 0 on save.
     */
    private boolean isDefaultAddress = false;

    private EditText goodsName, goodsNum, details;

    private RelativeLayout regionBox, detailsBox;

    private TextView regionText;

    private SwitchClickView defaultAddress;

    private TextView delete;

    private BottomDialogView dialogView;

    private GoodsAddressEntity entity = new GoodsAddressEntity();

    private EditAddressPresenter presenter;

    /**
     * Region names by level: 0 province, 1 city, 2 area, 3 street; null where none is chosen.
     */
    private String[] selectArea = new String[4];

    /**
     * Unsaved-change flag; it is never cleared once set, so it stays true until the screen closes.
     */
    private boolean isBeforeEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set before super.onCreate so the content view already exists when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_edit_address);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        goodsName = findViewById(R.id.et_receive_goods_name);
        goodsNum = findViewById(R.id.et_phone_num);
        regionBox = findViewById(R.id.region);
        regionText = findViewById(R.id.tv_region_content);
        detailsBox = findViewById(R.id.details);
        details = findViewById(R.id.et_details_content);
        defaultAddress = findViewById(R.id.sc_default_address);
        delete = findViewById(R.id.delete_the_address);
        dialogView = findViewById(R.id.dialog);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A bundle without "action" yields 0, which matches neither constant. The title then
            // reads as editing and neither branch below runs.
            action = bundle.getInt("action");
        }
        initTitle(true, -1, UI.getString((action == ACTION_ADD_ADDRESS) ? R.string.add_address : R.string.edit_address), UI.getString(R.string.save), this);
        if (bundle != null) {
            if (action == ACTION_ADD_ADDRESS) {
                // Add mode starts from an empty entity and only presets the switch from the
                // "default" extra.
                isDefaultAddress = bundle.getBoolean("default");
                entity = new GoodsAddressEntity();
                defaultAddress.setChecked(isDefaultAddress);
            }
            else if (action == ACTION_EDIT_ADDRESS) {
                entity = bundle.getParcelable("info");
                // A missing "info" parcel returns early, before any listener or the presenter is
                // set up.
                if (entity == null) {
                    return;
                }
                selectArea[0] = entity.getProvince();
                selectArea[1] = entity.getCity();
                selectArea[2] = entity.getArea();
                selectArea[3] = entity.getStreet();
                initEditContent();
            }
        }
        detailsBox.setOnClickListener(this);
        delete.setOnClickListener(this);
        regionBox.setOnClickListener(this);
        defaultAddress.setSwitchClickListener(this);
        dialogView.setOnItemClickListener(this);

        // Watchers are attached after the form is pre-filled, so loading an existing address does
        // not mark it as edited.
        goodsName.addTextChangedListener(this);
        goodsNum.addTextChangedListener(this);
        details.addTextChangedListener(this);
        presenter = new EditAddressPresenter(this);
    }

    private void initEditContent() {
        goodsNum.setText(entity.getMobile());
        goodsName.setText(entity.getName());
        isDefaultAddress = (entity.getDefaultAddress()) == 1;
        updateRegion();
        delete.setVisibility(View.VISIBLE);
        details.setText(entity.getAddress());
        defaultAddress.setChecked(isDefaultAddress);
    }

    private void updateRegion() {
        // Example: province "P", city "C", no area and street "S" gives "P\tC\t\tS". Only the area
        // and street slots are blanked when empty.
        String area = StringUtil.isEmpty(selectArea[2]) ? "" : selectArea[2];
        String street = StringUtil.isEmpty(selectArea[3]) ? "" : selectArea[3];
        String child = selectArea[0] + "\t" + selectArea[1] + "\t" + area + "\t" + street;
        regionText.setVisibility(View.VISIBLE);
        regionText.setText(child);
    }

    @Override
    public void menuClick(int resId) {
        saveData();
    }

    private void saveData() {
        // The loading view is hidden again in saved() or failed().
        LoadingView.getInstance(this).show();
        assembleData();
        // true selects an add request and false an edit request, both for the same entity.
        presenter.editAddress((action == ACTION_ADD_ADDRESS), entity);
    }

    private void assembleData() {
        // Overwrites each form-backed field on the entity, taking the region names from selectArea
        // in level order.
        entity.setName(StringUtil.getTextEditText(goodsName));
        entity.setMobile(StringUtil.getTextEditText(goodsNum));
        entity.setDefaultAddress(isDefaultAddress ? 1 : 0);
        entity.setAddress(StringUtil.getTextEditText(details));
        entity.setArea(selectArea[2]);
        entity.setCity(selectArea[1]);
        entity.setProvince(selectArea[0]);
        entity.setStreet(selectArea[3]);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, back shows the save prompt instead of closing; its buttons report
        // back through itemClick.
        if (isBeforeEdit) {
            UI.hideKeyboard(goodsName);
            dialogView.setData(UI.getString(R.string.save_the_content_are_you_confirm), UI.getString(R.string.save), UI.getColor(R.color.text_color), UI.getString(R.string.no_save), UI.getColor(R.color.text_color));
            dialogView.show(IntentAction.REQUEST_SAVE);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_go_back:
                // Mirrors onBackPressed for the title bar's back button.
                if (isBeforeEdit) {
                    UI.hideKeyboard(goodsName);
                    dialogView.setData(UI.getString(R.string.save_the_content_are_you_confirm), UI.getString(R.string.save), UI.getColor(R.color.text_color), UI.getString(R.string.no_save), UI.getColor(R.color.text_color));
                    dialogView.show(IntentAction.REQUEST_SAVE);
                }
                else {
                    super.onClick(view);
                }
                break;
            case R.id.details:

                break;
            case R.id.delete_the_address:
                dialogView.setData(UI.getString(R.string.are_you_confirm_delete_the_address), UI.getString(R.string.delete), UI.getColor(R.color.dele_user_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
                // Confirming reports REQUEST_DIALOG_DELETE to itemClick, which deletes by the
                // entity's id; the other button is tagged REQUEST_CANCEL.
                dialogView.setBottomClickId(IntentAction.REQUEST_CANCEL);
                dialogView.show(IntentAction.REQUEST_DIALOG_DELETE);
                break;
            case R.id.region:
                // The chosen region returns through onActivityResult with REQUEST_SELECT_ADDRESS.
                skipActivityForResult(SelectGoodActivity.class, IntentAction.REQUEST_SELECT_ADDRESS);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((resultCode == RESULT_OK) && (requestCode == IntentAction.REQUEST_SELECT_ADDRESS)) {
            // The form counts as edited as soon as a region result arrives, even if that result
            // carries no data.
            isBeforeEdit = true;
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            Parcelable[] parcelable = bundle.getParcelableArray("info");
            if (parcelable == null) {
                return;
            }
            String[] select = new String[4];
            // Entry i fills slot i, so the array must hold at most four entries, and null entries
            // leave their slot null. addressId ends up as the area id of the last non-null entry:
            // province, city and area with no street gives the area's id.
            for (int i = 0; i < parcelable.length; i++) {
                if (parcelable[i] != null) {
                    DistrictsEntity d = ((DistrictsEntity) parcelable[i]);
                    select[i] = d.getName();
                    entity.setAddressId(d.getAreaId());
                }
            }
            // Replaces the whole selection, so levels not returned this time are cleared.
            selectArea = select;
            updateRegion();
        }
    }

    @Override
    public void saved() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.saved));
        finish();
    }

    @Override
    public void deleted() {
        LoadingView.getInstance(this).hide();
        UI.showToastSafety(UI.getString(R.string.delete_user_success));
        finish();
    }

    @Override
    public void failed(SpException e) {
        LoadingView.getInstance(this).hide();
        // Re-checks the submitted fields in a fixed order and shows the message for the first one
        // that fails. Only if all of them pass is the exception's own text shown.
        if (StringUtil.isEmpty(entity.getName())) {
            UI.showToastSafety(UI.getString(R.string.please_input_receive_goods_person));
        }
        else if (StringUtil.regularNickName(entity.getName(), 24)) {
            UI.showToastSafety(UI.getString(R.string.please_input_correct_receive_goods_person));
        }
        else if (StringUtil.isEmpty(entity.getMobile())) {
            UI.showToastSafety(UI.getString(R.string.please_input_phone_num));
        }
        else if (!StringUtil.isMatch(entity.getMobile())) {
            UI.showToastSafety(UI.getString(R.string.please_input_correct_the_phone));
        }
        else if (StringUtil.isEmpty(entity.getProvince())) {
            UI.showToastSafety(UI.getString(R.string.please_selcect_your_location));
        }
        else if (StringUtil.isEmpty(entity.getAddress())) {
            UI.showToastSafety(UI.getString(R.string.please_input_details_address));
        }
        else if (StringUtil.regularString(entity.getAddress(), 5, 120)) {
            UI.showToastSafety(UI.getString(R.string.please_input_correct_details_address));
        }
        else {
            UI.showToastSafety(e.toString());
        }
    }

    @Override
    public void itemClick(int resId, Object data) {
        switch (resId) {
            case R.id.sc_default_address:
                // The switch delivers its new checked state as a Boolean.
                isDefaultAddress = (boolean) data;
                break;
            case IntentAction.REQUEST_DIALOG_DELETE:
                dialogView.hide();
                LoadingView.getInstance(this).show();
                // Deletion uses the id the entity arrived with; the outcome comes back in
                // deleted() or failed().
                presenter.deleteAddress(entity.getId());
                break;
            case IntentAction.REQUEST_SAVE:
                saveData();
                break;
            // This id closes the screen without saving.
            case 205364:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change in the name, phone or details field marks the form as edited.
        isBeforeEdit = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
