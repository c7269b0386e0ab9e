/*
 * Vertical LinearLayout that stacks answer sections. Each show call inflates one section layout,
 * appends it as the last child and records it in views, so views keeps the sections in the order
 * they were shown. Calling a show method twice adds a second copy.
 */
package com.lorsalia.sp.pages.addContent.v;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorsalia.sp.R;
import com.lorsalia.sp.pages.contentLibrary.v.ContentLibraryEntity;

import java.util.ArrayList;
import java.util.List;

/*
*
* 自定义内容的问题
* */
public class ContentDiyView extends LinearLayout {
    private OnSettingStatus status;

    private Context mContext;



    /**
     * Sections added by the show methods, in the same order as the children added through them.
     */
    private List<View> views;

    public ContentDiyView(Context context) {
        super(context);
        init(context);
    }

    public ContentDiyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContentDiyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors end here, so every way of building the view gets vertical orientation
     * and an empty section list.
     */
    private void init(Context context){
        setOrientation(VERTICAL);
        this.mContext = context;
        views = new ArrayList<>();
    }

    public void setStatusListener(OnSettingStatus status){
        this.status = status;
    }

    public void showAnswerLayout(String content){
        // Inflated with this as parent but not attached, so the layout params suit a LinearLayout;
        // the view is then added explicitly below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_content_answer, this, false);
        EditText editText = (EditText) view.findViewById(R.id.edit_text_input_answer);
        // content must not be null, since its length puts the cursor at the end of the prefilled
        // text.
        editText.setText(content);
        editText.setSelection(content.length());
        // Only the answer section is tagged, with its layout id, which marks it out among the
        // children.
        view.setTag(R.layout.layout_add_content_answer);
        addView(view);
        views.add(view);
    }

    public void showFormLayout(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_content_from, this, false);
        addView(view);
        views.add(view);

    }

    public void showAppLayout(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.include_aoolication_exolain, this, false);
        addView(view);
        views.add(view);

    }

    public void showMediaLayout(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_content_media, this, false);
        addView(view);
        views.add(view);

    }

    public void showVoiceLayout(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_content_voice, this, false);
        addView(view);
        views.add(view);

    }

    public void showLinkLayout(){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_add_content_link, this, false);
        addView(view);
        views.add(view);

    }

    public void initLayout(ContentLibraryEntity entity){

    }

    //内容编辑状态
    public interface OnSettingStatus{
        void contentStatus(boolean diyIsUse, boolean isForm, boolean isS, boolean isV, boolean isL, boolean isM);
    }
}
