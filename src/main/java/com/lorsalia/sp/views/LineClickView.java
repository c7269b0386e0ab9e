/*
 * Builds a settings-style row with a left icon, a title, right-hand tips text or a tips icon, and
 * an optional arrow, inflated from view_line_click. The layout holds two copies of the tips text
 * and of the tips icon: one used beside the arrow and an "only" copy used when the arrow is
 * hidden. arrowVisible decides which copy later setters write to, so enabledArrow should run
 * before the tips setters. The XML constructor reads styled attributes by index and applies them
 * in that order. Taps on either tips icon reach the ItemClickListener with TIPS_ICON_ID and the
 * last tips icon URL.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

/**
 * 自定义item布局
 *
 */

public class LineClickView extends RelativeLayout implements View.OnClickListener{
    /**
     * Fixed code passed to itemClick to tell a tips-icon tap apart from other items.
     */
    public static final int TIPS_ICON_ID = 0x22341;
	private ImageView icon;
	private ImageView arrow;
    private CircleImageView iconTips;
    private CircleImageView onlyIconTips;
    private TextView title;
	private TextView tips;
    private TextView onlyTips;
    private boolean iconVisible;
    private boolean arrowVisible;
    /**
     * Last URL given to setTipsIcon(String, boolean), empty until then; it is sent with the click.
     */
    private String tipsIconUrl = "";
    private ItemClickListener itemClickListener;

	public LineClickView(Context context) {
		super(context);
		init(context);
	}

    @SuppressLint("NewApi")
	public LineClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// Indexes are positions within R.styleable.LineClickView rather than the generated named
		// constants, so they must match that array's order.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineClickView);
        if(array!=null){
            setBackgroundResource(array.getResourceId(0, R.drawable.line_click_view_selector));
            int resId = array.getResourceId(5,-1);
            icon.setImageResource(resId);
            iconVisible = array.getBoolean(2,true);
            if(iconVisible){
                icon.setVisibility(View.VISIBLE);
                // One dimension sizes the icon as a square; a missing value (-1) or a non-positive
                // value keeps the layout's size.
                int width = (int)array.getDimension(3,-1);
                if(width>0){
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.width = width;
                    params.height = width;
                    icon.setLayoutParams(params);
                }
            }else{
                icon.setVisibility(View.GONE);
            }

            String titleStr = array.getString(13);
            setTitleText(titleStr);
            setTitleTextColor(array.getColor(9, UI.getColor(R.color.text_color)));
            setTipsTextColor(array.getColor(7,UI.getColor(R.color.tips_color)));
            // arrowVisible is set before setTipsText, setTipsTextSize and setTipsIcon because each
            // of them picks its target view from it.
            arrowVisible = array.getBoolean(1,true);
            enabledArrow(arrowVisible);
            String tipText = array.getString(12);
            setTipsText(tipText);
            setTitleTextSize(array.getDimension(10,UI.getDimens(R.dimen.text_size_16)));
            setTipsTextSize(array.getDimension(8,UI.getDimens(R.dimen.text_size_16)));
            // The fallback of 12 is in pixels; the padding applies only to the left and right, and
            // top and bottom are set to 0.
            float padding = array.getDimension(4,12.0F);
            resId = array.getResourceId(11,-1);
            // A missing icon attribute gives -1, so setTipsIcon only applies the circle flag.
            setTipsIcon(resId,array.getBoolean(6,false));
            setPadding((int)padding,0,(int)padding,0);
            array.recycle();
        }
	}
	
	/**
	 * Must run before any attribute is read, since it fills every child-view field.
	 */
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.view_line_click, this, true);
		icon = (ImageView) findViewById(R.id.iv_icon);
		arrow = (ImageView) findViewById(R.id.iv_right_icon);
		title = (TextView) findViewById(R.id.tv_title);
        tips = (TextView) findViewById(R.id.tv_tips);
        onlyTips = (TextView)findViewById(R.id.tv_tips_not_arrow);
        iconTips = (CircleImageView) findViewById(R.id.iv_tips);
        onlyIconTips = (CircleImageView)findViewById(R.id.iv_only_tips);
    }
	
	
	
	/**
	 * 设置左侧图标的src
	 * @param id
	 */
    public void setIcon(int id) {
        iconVisible = true;
    	icon.setImageResource(id);
    }

    public void setIcon(String url){
        iconVisible = true;
    }

    /**
     * Both tips icons route to this view's onClick, so a tap works whichever copy is showing.
     */
    public void setTipsIconClickListener(ItemClickListener listener){
        itemClickListener = listener;
        iconTips.setOnClickListener(this);
        onlyIconTips.setOnClickListener(this);
    }

	/**
	 * 背景的padding
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void padding(int left,int top,int right,int bottom){
		// Arguments are in dp and are converted to pixels before they are applied.
		setPadding(UI.dip2px(left), UI.dip2px(top), UI.dip2px(right), UI.dip2px(bottom));
	}

    /**
     * 右侧箭头是否显示
     *
     * @param boo
     */
    public void enabledArrow(boolean boo) {
        // The arrow becomes INVISIBLE rather than GONE, so it keeps its space. The tips text swaps
        // between its two copies, while the tips icons are left as they are.
        arrowVisible = boo;
        if(boo){
            onlyTips.setVisibility(GONE);
            tips.setVisibility(VISIBLE);
            arrow.setVisibility(VISIBLE);
        }else{
            onlyTips.setVisibility(VISIBLE);
            tips.setVisibility(GONE);
            arrow.setVisibility(INVISIBLE);
        }
    }

	/**
	 * 标题文字
	 * @param title
	 */
	public void setTitleText(String title){
		this.title.setText(title);
	}
	
	public void setTitleTextColor(int color){
		title.setTextColor(color);
	}


	/**
	 * 标题文字
	 * @param title
	 */
	public void setTitleText(Spanned title){
		this.title.setText(title);
	}
	
	/**
	 * 标题文字大小
	 * @param size
	 */
	public void setTitleTextSize(float size){
		// The pixel size goes through UI.px2dip, and setTextSize reads the result as sp.
		int sp = UI.px2dip((int)size);
		title.setTextSize(sp);
	}

    /**
     * 右侧状态文字
     * @param text
     */
    public void setTipsText(String text){
        // Both copies receive the text, so changing the arrow later still shows the same string.
        this.tips.setText(text);
        onlyTips.setText(text);
        if(arrowVisible){
            tips.setVisibility(VISIBLE);
            onlyTips.setVisibility(GONE);
        }else{
            onlyTips.setVisibility(VISIBLE);
            tips.setVisibility(GONE);
        }
    }

    /**
     * 右侧显示文字大小
     * @param size
     */
    public void setTipsTextSize(float size){
        int sp = UI.px2dip((int)size);
        // Only the copy in use gets the size, so the other copy keeps its layout size if
        // enabledArrow is toggled afterwards.
        if(arrowVisible){
            tips.setTextSize(sp);
        }else{
            onlyTips.setTextSize(sp);
        }
    }

    /**
     * txt颜色
     * @param color
     */
    public void setTipsTextColor(int color){
        tips.setTextColor(color);
        onlyTips.setTextColor(color);
    }

    /**
     * 设置右侧状态icon
     * @param resid
     */
    public void setTipsIcon(int resid,boolean boo){
        // The circle flag goes to both icons before the -1 check, so it applies even when no image
        // is set.
        iconTips.setCircle(boo);
        onlyIconTips.setCircle(boo);
        if(resid==-1){
            return;
        }
        if(arrowVisible){
            iconTips.setImageResource(resid);
        }else{
            onlyIconTips.setImageResource(resid);
        }
    }

    /**
     * 设置右侧状态icon
     * @param url
     */
    public void setTipsIcon(String url,boolean boo){
        tipsIconUrl = url;

        iconTips.setCircle(boo);
        onlyIconTips.setCircle(boo);
        // The same mipmap serves as the placeholder while loading and as the drawable passed to
        // glideLoad.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_77_nor);
        if(arrowVisible){
            GlideUtil.getInstance(options).glideLoad(url,iconTips, R.mipmap.icon_77_nor);
        }else{
            GlideUtil.getInstance(options).glideLoad(url,onlyIconTips, R.mipmap.icon_77_nor);
        }
    }

    public void setTipsIcon(String url) {

        setTipsIcon(url,true);
    }

    /**
     * An empty title becomes "", whereas getTipsText returns null for empty text.
     */
    public String getTitleText(){
		String t = title.getText().toString();
		if(StringUtil.isEmpty(t)){
			t = "";
		}
		return t;
	}

    public String getTipsText(){
        // Reading only tips is enough because setTipsText writes the same text to both copies.
        String text = tips.getText().toString();
        if(StringUtil.isEmpty(text)){
            text = null;
        }
        return text;
    }

    @Override
    public void onClick(View v) {
        int id;
        id = v.getId();
        switch (id){
            case R.id.iv_tips:
            case R.id.iv_only_tips:
                if (itemClickListener != null) {
                    itemClickListener.itemClick(TIPS_ICON_ID,tipsIconUrl);
                }
                break;
        }
    }
}
