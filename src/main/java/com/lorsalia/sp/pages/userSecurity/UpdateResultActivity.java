/*
 * Shows a result page whose title, texts, image and button depend on the "action" extra. For
 * ACTION_SECURITY_USER_PHONE it shows the masked stored phone and a button that opens a confirm
 * dialog. Confirming that dialog triggers menuClick, which opens ProvingCodeActivity. For
 * ACTION_UPDATA_BIND_PHONE_RESULT it shows a submitted notice, and the button simply closes the
 * page.
 */
package com.lorsalia.sp.pages.userSecurity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.listener.MenuClickListener;
import com.lorsalia.sp.pages.provingCode.v.ProvingCodeActivity;
import com.lorsalia.sp.utils.AlertDialogUtil;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class UpdateResultActivity extends BaseActivity implements MenuClickListener{

    private TextView textOne , textTwo , textButton;
    private ImageView imgOne;
    private int mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_updata_result);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        textOne = (TextView) findViewById(R.id.text_one);
        textButton = (TextView) findViewById(R.id.text_button);
        imgOne = (ImageView) findViewById(R.id.img_one);
        textTwo = (TextView) findViewById(R.id.text_two);
        textButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Without extras, mAction keeps its default of 0. An action matching neither constant
            // sets no title and leaves the texts as the layout defines them.
            mAction = bundle.getInt("action");
        }
        if (mAction == IntentAction.ACTION_SECURITY_USER_PHONE) {
            initTitle(true , -1 , UI.getString(R.string.sp_phone) , "" , this);
            // The number is read from KEY_LOGGED_PHONE, which BindNewPhoneActivity updates after a
            // successful bind, and StringUtil.HindPhone masks it.
            textOne.setText(String.format(UI.getString(R.string.you_mobile_phone_number) , StringUtil.HindPhone(SharedUtils.getString("KEY_LOGGED_PHONE"))));
            imgOne.setImageResource(R.mipmap.changembnum_icon_phone);
            textTwo.setText(UI.getString(R.string.you_can_log_in_with_your_mobile_number));
            textButton.setText(UI.getString(R.string.change_mobile_phone_number));
        }else if (mAction == IntentAction.ACTION_UPDATA_BIND_PHONE_RESULT) {
            initTitle(true , -1 , UI.getString(R.string.updata_bind_phone) , "" , this);
            textOne.setText(UI.getString(R.string.the_application_has_been_submitted));
            imgOne.setImageResource(R.mipmap.pa_icon_success);
            textTwo.setText(UI.getString(R.string.notification_feedback));
            textButton.setText(UI.getString(R.string.confirm));
        }
    }

    @Override
    public void menuClick(int tag) {
        // confirm button of the dialog
        if (tag == AlertDialogUtil.CONFIRM_ID) {
            Bundle bundle = new Bundle();
            // The next page receives BINDING_NEW_PHONE as its action, and finishing removes this
            // page from the back stack.
            bundle.putInt("action" , IntentAction.BINDING_NEW_PHONE);
            skipActivity(ProvingCodeActivity.class , bundle);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.text_button) {
            // Under the phone action the button only opens the dialog; the switch to the code page
            // happens in menuClick once the user confirms.
            if (mAction == IntentAction.ACTION_SECURITY_USER_PHONE) {
                AlertDialogUtil.createConfirmDialog(this ,
                        null ,
                        UI.getString(R.string.updata_bind_mobile_dialog)  ,
                        UI.getString(R.string.confirm),
                        UI.getString(R.string.cancel) ,
                        this)
                        .show();
            }else if (mAction == IntentAction.ACTION_UPDATA_BIND_PHONE_RESULT) {
                finish();
            }
        }
    }
}
