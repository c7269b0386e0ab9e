/*
 * Shows the "My" tab: initViews inflates fragment_my, binds its widgets and routes clicks on them
 * to onClick, which opens settings, profile, QR code, membership, a WebViewActivity with an h5Url
 * address, or the phone dialer. Each onResume first sends a user who is not logged in back to page
 * 0 of the host MainActivity, then refills the header from Cache.userData. That redirect depends
 * on the Context captured in initData, and the header widgets bound in initViews must exist before
 * initUserData runs.
 */
package com.lorsalia.sp.pages.fragments.my.v;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseFragment;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.UserData;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.pages.main.v.MainActivity;
import com.lorsalia.sp.pages.member.home.v.MemberHomeActivity;
import com.lorsalia.sp.pages.my.myInfo.v.MyInfoActivity;
import com.lorsalia.sp.pages.my.qrCode.v.QRCodeActivity;
import com.lorsalia.sp.pages.my.setting.v.SettingActivity;
import com.lorsalia.sp.pages.webview.v.WebViewActivity;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.LineClickView;

/**
 * Class: 我的   MyFragment
 */
public class MyFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Root view inflated in initViews; every widget below is looked up from it.
     */
    private View mView;// 视图布局
    private LineClickView setting;
    private CircleImageView ivHead;
    private ImageView ivSex;
    private TextView ivName;
    private TextView ivNumber;
    private TextView order;
    private TextView manage;
    private TextView money;
    private TextView vip;
    private LineClickView meListIconLike;
    private LineClickView contractMerchant;
    private LineClickView partner;
    private LineClickView realName;
    private RelativeLayout mRelativeHead;
    private ImageView qrCode;
    private ImageView grideImage;
    private TextView enterpriseEdition;
    private LineClickView artificialCustomerService;

    /**
     * Set from getActivity() in initData; onResume skips the login redirect while it is null and
     * casts it to MainActivity otherwise.
     */
    private Context activity;
    /**
     * Snapshot of Cache.userData taken on each initUserData call, so later cache changes show only
     * after the next resume.
     */
    private UserData userData;//用户信息

    @Override
    protected View initViews(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout's root layout params are not resolved against
        // a container; the view is returned from initViews.
        mView = inflater.inflate(R.layout.fragment_my, null);
        setting = (LineClickView) mView.findViewById(R.id.setting);
        ivHead = mView.findViewById(R.id.iv_head);
        ivName = mView.findViewById(R.id.iv_name);
        ivNumber = mView.findViewById(R.id.iv_number);
        order = mView.findViewById(R.id.order);
        manage = mView.findViewById(R.id.manage);
        money = mView.findViewById(R.id.money);
        vip = mView.findViewById(R.id.vip);
        meListIconLike = (LineClickView) mView.findViewById(R.id.me_list_icon_like);
        contractMerchant = (LineClickView) mView.findViewById(R.id.contract_merchant);
        partner = (LineClickView) mView.findViewById(R.id.partner);
        realName = (LineClickView) mView.findViewById(R.id.real_name);
        mRelativeHead = mView.findViewById(R.id.relative_head);
        grideImage = mView.findViewById(R.id.iv_leve_remark);
        enterpriseEdition = mView.findViewById(R.id.enterprise_edition);
        qrCode = mView.findViewById(R.id.me_icon_qrcode);
        ivSex = mView.findViewById(R.id.iv_sex);
        artificialCustomerService = mView.findViewById(R.id.artificial_customer_service);

        // Registering this fragment on each view is what makes onClick fire; a view left out here
        // never reaches its case in the switch.
        vip.setOnClickListener(this);
        mRelativeHead.setOnClickListener(this);
        setting.setOnClickListener(this);
        enterpriseEdition.setOnClickListener(this);
        order.setOnClickListener(this);
        manage.setOnClickListener(this);
        money.setOnClickListener(this);
        meListIconLike.setOnClickListener(this);
        contractMerchant.setOnClickListener(this);
        partner.setOnClickListener(this);
        realName.setOnClickListener(this);
        artificialCustomerService.setOnClickListener(this);
        qrCode.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A user who is not logged in is moved to page 0 of MainActivity; the cast requires the
        // host activity to be a MainActivity, or it throws ClassCastException.
        if(!Cache.isLogged && null != activity){
            ((MainActivity)activity).setCurrentItem(0);
        }
        // Runs on every resume, after the redirect, so the header reflects changes to the cached
        // user made while another screen was in front.
        initUserData();  //初始化用户信息
    }

    @Override
    protected void initData() {
        initTitle("", false, false, null);

        // Captured here rather than in onResume; until this runs, activity stays null and the
        // redirect in onResume is skipped.
        activity = getActivity();
    }
    private void initUserData() {
        userData = Cache.userData; //从缓存中获取用户信息
        // With no cached user, the header falls back to the default head image, a blank name and
        // number, and no sex icon.
        if (userData == null) { //用户信息为空
            ivHead.setImage(Url.DEFAULT_HEAD_77IMAGE);
            ivName.setText("");
            Glide.with(this).load("").into(grideImage);
            ivSex.setVisibility(View.GONE);
            ivNumber.setText("");
        } else { //用户信息存在
            ivHead.setImage(userData.getHeadImg());//头像
            // The nickname is passed through getContentSubstring with a limit of 8 before display.
            ivName.setText(StringUtil.getContentSubstring(userData.getNickname(), 8));//昵称
            Glide.with(this).load(userData.getMembershipIcon()).into(grideImage);//会员等级图标
            // Sex 0 hides the icon; 1 shows the man icon and any other value, such as 2, shows the
            // woman icon.
            if (userData.getSex() == 0) {
                ivSex.setVisibility(View.GONE);
            } else {
                ivSex.setVisibility(View.VISIBLE);
                ivSex.setImageResource(userData.getSex() == 1 ? R.mipmap.chat_namecard_icon_man : R.mipmap.chat_namecard_icon_woman);
            }//性别
            // The number shown is Cache.currentUser, not a field of userData, inserted into the
            // sp_num format string.
            ivNumber.setText(String.format(UI.getString(R.string.sp_num), Cache.currentUser));
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens one screen; a clicked id with no case matches nothing and the click does
        // nothing.
        switch (v.getId()) {
            case R.id.setting://系统设置
                skipActivity(SettingActivity.class);
                break;
            case R.id.relative_head:
                //个人信息
                skipActivity(MyInfoActivity.class);
                break;
            case R.id.me_icon_qrcode:
                //我的二维码名片
                Bundle bundle5 = new Bundle();
                // QRCodeActivity receives 2 under the "action" key from this entry point.
                bundle5.putInt("action", 2);
                skipActivity(QRCodeActivity.class,bundle5);
                break;
            case R.id.vip:
                //会员
                skipActivity(MemberHomeActivity.class);
                break;
            case R.id.enterprise_edition:
                //企业版
                Bundle bundle = new Bundle();
                // Web pages all go through WebViewActivity with the address under the "url" key;
                // only the h5Url constant differs between these cases.
                bundle.putString("url", h5Url.FIRM_TYPE);
                skipActivity(WebViewActivity.class, bundle);
                break;
            case R.id.order:
                //订单
                Bundle bundle1 = new Bundle();
                bundle1.putString("url", h5Url.MY_ORDER);
                skipActivity(WebViewActivity.class, bundle1);
                break;
            case R.id.manage:
                //管理
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", h5Url.MANAGE);
                skipActivity(WebViewActivity.class, bundle2);
                break;
            case R.id.money:
                //钱包
                Bundle bundle3 = new Bundle();
                bundle3.putString("url", h5Url.MY_POCKET);
                skipActivity(WebViewActivity.class, bundle3);
                break;
            case R.id.me_list_icon_like:
                //收藏
                Bundle bundle4 = new Bundle();
                bundle4.putString("url", h5Url.MY_SHOUCANG);
                skipActivity(WebViewActivity.class, bundle4);
                break;
            case R.id.contract_merchant:
                //签约商家
                Bundle bundle6 = new Bundle();
                bundle6.putString("url", h5Url.QIANYUE_SHANGJIA);
                skipActivity(WebViewActivity.class, bundle6);
                break;
            case R.id.partner:
                //合伙人
                Bundle bundle7 = new Bundle();
                bundle7.putString("url", h5Url.HEHUOREN);
                skipActivity(WebViewActivity.class, bundle7);
                break;
            case R.id.real_name:
                //实名认证
                Bundle bundle8 = new Bundle();
                bundle8.putString("url", h5Url.SHIMING_RENZHENG);
                skipActivity(WebViewActivity.class, bundle8);
                break;
            case R.id.artificial_customer_service:
                //人工客服
                Intent intent7 = new Intent(Intent.ACTION_DIAL, Uri.parse(String
                        .format(Cache.service_tel, Cache.temp_service_tel_content)));
                // FLAG_ACTIVITY_NEW_TASK lets the dialer start in its own task rather than in the
                // app's.
                intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent7);
                break;
        }
    }



}
