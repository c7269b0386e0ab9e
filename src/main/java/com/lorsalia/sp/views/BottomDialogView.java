/*
 * Bottom-sheet style layout inflated from dialog_del with a title, a main action row with an
 * optional icon, an optional attach row and a cancel button. show stores a request code and an
 * argument object, then makes the view visible. onClick hides it and passes the tapped row's code
 * and that object to the ItemClickListener. Tapping the outside area hides it if allowed. The
 * request, attach and cancel codes and the object are static fields, so all instances share them.
 * Only the two-argument constructor inflates the layout.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class BottomDialogView extends RelativeLayout implements View.OnClickListener {

    /**
     * Passed to the listener on a cancel tap while mCancelCode is -1.
     */
    public final int BOTTOM_CLICK_ID = 205364; //默认点击id

    /**
     * Id of the main action row, and the code it reports when no request code is set. Reassigning
     * it changes which row later-constructed instances bind.
     */
    public static int defaultTopId = R.id.ll_submit;
    private ItemClickListener itemClickListener;
    /**
     * For each of these codes, -1 means unset. Being static, a show on one instance changes what
     * every instance reports.
     */
    private static int mAttachCode = -1;
    private static int mRequestCode = -1;
    private static int mCancelCode = -1;
    private static Object obj;

    private TextView mTitle;
    private TextView mTopText;
    private ImageView mTopIcon;
    private TextView mCancel;
    private boolean clickOutSideIsHide = true;
    private LinearLayout attach;
    private TextView attachText;

    public BottomDialogView(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
	public BottomDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches dialog_del's views directly to this layout; every findViewById below depends on
        // it.
        LayoutInflater.from(context).inflate(R.layout.dialog_del, this, true);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.dialog_del);
        attach = (LinearLayout) findViewById(R.id.ll_attach);
        attach.setVisibility(View.GONE);
        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        LinearLayout delLayout = (LinearLayout) findViewById(defaultTopId);
        attachText = (TextView) findViewById(R.id.tv_attach);
        mTitle = (TextView) findViewById(R.id.tv_del_title);
        mTopText = (TextView) findViewById(R.id.tv_del);
        mTopIcon = (ImageView) findViewById(R.id.iv_top_icon);
        mCancel = (TextView) findViewById(R.id.tv_cancel);
        //设置属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomDialogView);
        if(a != null){
            setTipsText(a.getString(3));
            setTopText(a.getString(4));
            setLeftDrawable(a.getResourceId(2,0));
            setBottomText(a.getString(0));
            setTopTextColor(a.getColor(5,UI.getColor(R.color.text_color)));
            setBottomTextColor(a.getColor(1,UI.getColor(R.color.tips_color)));
            a.recycle();
        }
        //设置弹窗点击事件
        attach.setOnClickListener(this);
        // Every region routes to onClick, which tells them apart by view id.
        rl.setOnClickListener(this);
        parent.setOnClickListener(this);
        delLayout.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // Starts hidden, with mCancelCode reset.
        hide();
    }

    /**
     * 设置标题
     * @param text 标题文字
     */
    public void setTipsText(String text){
        // Text that StringUtil.isEmpty rejects hides the title row instead of setting it.
        if(StringUtil.isEmpty(text)){
            mTitle.setVisibility(GONE);
        }else{
            mTitle.setText(text);
            mTitle.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置顶部文本
     * @param str 文本内容
     */
    public void setTopText(String str){
        mTopText.setText(str);
    }

    /**
     * 设置左侧图像
     * @param id 图像id
     */
    public void setLeftDrawable(int id){
        if(id == 0){
            mTopIcon.setVisibility(GONE);
            return;
        }
        // A resource that fails to load hides the icon instead of throwing.
        try{
            mTopIcon.setImageResource(id);
            mTopIcon.setVisibility(VISIBLE);
        }catch (Exception e){
            mTopIcon.setVisibility(GONE);
        }
    }

    public void setBottomClickId(int id){
        // hide() resets this to -1, so it lasts only until the dialog next hides.
        mCancelCode = id;
    }

    /**
     * 设置顶部文字颜色
     * @param color 颜色值
     */
    public void setTopTextColor(int color){
        mTopText.setTextColor(color);
        // The attach row shares the top text color.
        attachText.setTextColor(color);
    }

    /**
     * 设置底部Text
     * @param str 文本内容
     */
    public void setBottomText(String str){
        mCancel.setText(str);
    }

    /**
     * 设置底部字体颜色
     * @param color 颜色值
     */
    public void setBottomTextColor(int color){
        mCancel.setTextColor(color);
    }

    /**
     * 设置监听事件
     * @param itemClickListener 监听对象
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置对话框显示状态,已弃用
     * @param isVisible 是否显示
     */
    @Deprecated
    public void setVisible(boolean isVisible){
        // Clears the request code and object but leaves mAttachCode.
        mRequestCode = -1;
        obj = null;
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * 显示默认Dialog
     */
    public void show(){
        show(-1);
    }

    /**
     * 显示弹窗
     * @param requestCode 申请码
     */
    public void show(int requestCode){
        show(requestCode, null);
    }

    /**
     * 显示弹窗
     * @param requestCode 申请码
     * @param obj 参数对象
     */
    public void show(int[] requestCode, Object obj){
        // One code becomes the request code. Two codes are the attach code, then the request code.
        // Any other length shows nothing and changes nothing.
        if(requestCode.length == 1){
            show(requestCode[0], obj);
        }else if(requestCode.length == 2){
            mAttachCode = requestCode[0];
            show(requestCode[1], obj);
        }
    }

    /**
     * 显示弹窗
     * @param requestCode 申请码
     * @param obj 参数对象
     */
    public void show(int requestCode, Object obj){
        // The object stays in the static field until the next show replaces it. mAttachCode is
        // never reset, so an attach code from an earlier two-code show still applies.
        mRequestCode = requestCode;
        setVisibility(VISIBLE);
        BottomDialogView.obj = obj;
    }

    /**
     * 隐藏Dialog
     */
    public void hide(){
        // Only the cancel code is reset; the request code, attach code and object remain.
        mCancelCode = -1;
        setVisibility(GONE);
    }

    /**
     * 设置弹框数据
     * @param icon 左侧图标
     * @param del 文字内容
     * @param textColor 文字颜色
     * @param cancel 取消文字
     * @param cancelColor 取消字体颜色
     */
    public void setData(int icon,String del,int textColor,String cancel,int cancelColor){
        // Clears the title so one from an earlier call doesn't remain.
        setTipsText("");
        setLeftDrawable(icon);
        setTopText(del);
        setTopTextColor(textColor);
        setBottomText(cancel);
        setBottomTextColor(cancelColor);
    }

    /**
     * 设置弹框数据
     * @param title 标题文字
     * @param del 文字内容
     * @param textColor 文字颜色
     * @param cancel 取消文字
     * @param cancelColor 取消字体颜色
     */
    public void setData(String title,String del,int textColor,String cancel,int cancelColor){
        setTipsText(title);
        setLeftDrawable(0);
        setTopText(del);
        setTopTextColor(textColor);
        setBottomText(cancel);
        setBottomTextColor(cancelColor);
    }

    /**
     * 设置弹框数据
     * @param title 标题文字
     * @param dels 文字内容
     * @param textColor 文字颜色
     * @param cancel 取消文字
     * @param cancelColor 取消字体颜色
     */
    public void setData(String title,String[] dels,int textColor,String cancel,int cancelColor){
        setTipsText(title);
        // Two texts fill the attach row first, then the top row. One text sets only the top row
        // and leaves the attach row as it was. Other lengths leave the top text unchanged.
        if(dels.length == 1){
            setTopText(dels[0]);
        }else if(dels.length == 2){
            attachText.setText(dels[0]);
            attach.setVisibility(VISIBLE);
            setTopText(dels[1]);
        }
        setLeftDrawable(0);
        setTopTextColor(textColor);
        setBottomText(cancel);
        setBottomTextColor(cancelColor);
    }

    /**
     * 点击外部是否隐藏
     * @param hide 是否隐藏参数
     */
    public void setClickOutSideIsHide(boolean hide) {
        // Only outside taps honor this; cancel and action taps always hide.
        clickOutSideIsHide = hide;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on the panel body do nothing.
            case R.id.parent:
                break;
            case R.id.dialog_del:
                if (clickOutSideIsHide) {
                    hide();
                }
                break;
            // Reports the set cancel code, or BOTTOM_CLICK_ID, with a null object. It notifies
            // before hiding because hide resets mCancelCode.
            case R.id.tv_cancel:
                if(itemClickListener != null){
                    itemClickListener.itemClick(mCancelCode == -1?
                            BOTTOM_CLICK_ID : mCancelCode ,null);
                }
                hide();
                break;
            // Handles the ll_attach row and the defaultTopId row. Hiding first leaves their codes
            // intact, since hide resets only the cancel code.
            default:
                hide();
                if(itemClickListener != null){
                    int id = R.id.ll_attach;
                    if(v.getId() == id){
                        // The attach row reports mAttachCode, or its own id if unset, with the
                        // stored object. For example, show(new int[]{5, 9}, o) makes attach give
                        // itemClick(5, o) and the main row give itemClick(9, o).
                        itemClickListener.itemClick(mAttachCode != -1 ? mAttachCode : id, obj);
                    }else{
                        // The main row reports mRequestCode, or defaultTopId if it is -1, with the
                        // stored object.
                        itemClickListener.itemClick(mRequestCode == -1 ? BottomDialogView.defaultTopId : mRequestCode,obj);
                    }
                }
                break;
        }
    }

}
