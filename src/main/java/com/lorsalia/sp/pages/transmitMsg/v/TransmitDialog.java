/*
 * Shows a confirmation dialog before a chat message is forwarded. It previews the message, shows
 * the chosen recipients' avatars and offers a field for an optional note. The constructor builds
 * the views and sizes the window and media preview from the display width. show(Bundle) fills the
 * preview from the bundle's "info" message and "images" array, and opens the dialog only if both
 * give something to display. The bundle stays in a field, so the forward button can add the typed
 * note under "leave" and pass that same bundle to the registered ItemClickListener together with
 * ID.
 */
package com.lorsalia.sp.pages.transmitMsg.v;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistAnswerEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.HeadImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 消息转发弹框
 */
public class TransmitDialog extends Dialog implements View.OnClickListener {

    /**
     * A weak reference held by each instance to its own context, used for Glide and inflation.
     * get() may return null once that context is collected.
     */
    private WeakReference<Context> mContext;

    /**
     * The activity compares the type passed to itemClick against this value, so it can tell this
     * dialog's forward confirmation apart from its other click sources.
     */
    public static final int ID = 231716;

    private TextView titleView;
    private HeadImageView head;
    private TextView nick;
    private TextView textContent;
    private RelativeLayout mediaBox;
    private ImageView imgContent;
    private TextView videoMark;
    private EditText leaveMessages;
    private LinearLayout userBox;
    private RecyclerView usersBox;
    private HeadAdapter headAdapter;

    private Bundle bundle;
    private ItemClickListener itemClickListener;

    /**
     * These set the square bound for the image or video preview, computed in init as 30% of the
     * window width. For example, a 1080 px display gives a 324 x 324 box. They stay 0 if init
     * returns early because there is no window.
     */
    private int maxWidth;
    private int maxHeight;

    /**
     * init runs in the constructor so every view field is bound before show(Bundle) fills them.
     */
    TransmitDialog(@NonNull Context context) {
        super(context);
        mContext = new WeakReference<>(context);
        init();
    }

    private void init() {
        setContentView(R.layout.view_transmit_msg);
        titleView = findViewById(R.id.tv_transmit_title);
        head = findViewById(R.id.head);
        nick = findViewById(R.id.tv_to);
        textContent = findViewById(R.id.text_content);
        mediaBox = findViewById(R.id.rl_media_box);
        imgContent = findViewById(R.id.media_content);
        videoMark = findViewById(R.id.iv_video_mark);

        leaveMessages = findViewById(R.id.et_content);

        userBox = findViewById(R.id.single_user_box);
        usersBox = findViewById(R.id.head_box);
        // Five avatars per row when there are several recipients.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext.get(), 5);
        usersBox.setLayoutManager(layoutManager);

        TextView cancel = findViewById(R.id.tv_cancel);
        TextView transmit = findViewById(R.id.tv_transmit);
        transmit.setOnClickListener(this);
        cancel.setOnClickListener(this);
        leaveMessages.setOnClickListener(this);

        // Everything below needs the window, so it is skipped when getWindow() returns null.
        if (getWindow() == null) {
            return;
        }
        int windowWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();

        maxWidth = (int) (windowWidth * 0.3);
        maxHeight = maxWidth;

        ViewGroup.LayoutParams params = mediaBox.getLayoutParams();
        params.width = maxWidth;
        params.height = maxHeight;
        mediaBox.setLayoutParams(params);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;  // 透明度
        // The dialog is 80 px narrower than the display (1080 becomes 1000), and its height
        // follows its content.
        lp.width = windowWidth - 80;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        getWindow().setDimAmount(0.4f);
        getWindow().setBackgroundDrawable(UI.getDrawable(R.drawable.shape_white_radius_not_padding_bg));

        setCanceledOnTouchOutside(true);

        // The adapter starts on an empty mutable ArrayList because updateData clears and refills
        // this same list in place.
        headAdapter = new HeadAdapter(new ArrayList<String>());
        usersBox.setAdapter(headAdapter);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The bundle is stored before initData reads it. When initData returns false, show() is not
     * called and the dialog stays hidden without any message to the user.
     */
    public void show(Bundle bundle) {
        this.bundle = bundle;
        if (initData()) {
            show();
        }
    }

    /**
     * Returns false for a null bundle, a missing "info" message, an unsupported message type, a
     * command other than a form, or a missing or empty "images" array. Views may already be partly
     * updated when it returns false.
     */
    private boolean initData() {
        if (bundle == null) {
            return false;
        }
        DTMessage dtMessage = bundle.getParcelable("info");
        if (dtMessage == null) {
            return false;
        }
        int type = dtMessage.getMessageType();
        // Both preview areas are hidden first so a preview left over from an earlier show does not
        // remain. Each branch then makes visible only the area it fills.
        textContent.setVisibility(View.GONE);
        mediaBox.setVisibility(View.GONE);
        if (type == DTConstant.MessageType.TXT) {
            textContent.setVisibility(View.VISIBLE);
            DTTextMessageBody body = (DTTextMessageBody) dtMessage.getMessageBody();
            textContent.setText(body.getTxtContent());
            textContent.invalidate();
        } else if (type == DTConstant.MessageType.VOICE) {
            textContent.setVisibility(View.VISIBLE);
            textContent.setText(UI.getString(R.string.voice_bracket));
        } else if (type == DTConstant.MessageType.LOCATION) {
            textContent.setVisibility(View.VISIBLE);
            DTLocationMessageBody body = (DTLocationMessageBody) dtMessage.getMessageBody();
            String ll = "[" + UI.getString(R.string.location) + "]" + body.getLocationAddress();
            textContent.setText(ll);
        } else if (type == DTConstant.MessageType.IMG) {
            mediaBox.setVisibility(View.VISIBLE);
            videoMark.setVisibility(View.GONE);
            DTImageMessageBody body = (DTImageMessageBody) dtMessage.getMessageBody();
            // The override limits the decoded image to the maxWidth x maxHeight box.
            RequestOptions options = new RequestOptions().override(maxWidth, maxHeight);
            Glide.with(mContext.get()).load(body.getImagePath()).apply(options).into(imgContent);
        } else if (type == DTConstant.MessageType.VIDEO) {
            mediaBox.setVisibility(View.VISIBLE);
            videoMark.setVisibility(View.VISIBLE);
            DTVideoMessageBody body = (DTVideoMessageBody) dtMessage.getMessageBody();
            RequestOptions options = new RequestOptions().override(maxWidth, maxHeight);
            // An empty poster falls back to a cover derived from the video path.
            String url = StringUtil.isEmpty(body.getPoster()) ? StringUtil.getVideoCover(body.getVideoPath()) : body.getPoster();
            Glide.with(mContext.get()).load(url).apply(options).into(imgContent);
        } else if (type == DTConstant.MessageType.CMD) {
            DTCmdMessageBody body = (DTCmdMessageBody) dtMessage.getMessageBody();
            // A missing cmd_type reads as -1. That fails the form check and ends in return false.
            int cmd = body.getIntegerAttribute("cmd_type", -1);
            if (cmd == Status.CMD_TYPE.FORM_MESSAGE) {
                String json = body.getStringAttribute("data", "");
                textContent.setVisibility(View.VISIBLE);
                if (StringUtil.isEmpty(json)) {
                    textContent.setText(UI.getString(R.string.chat_form));
                } else {
                    // The form data JSON is parsed to a FormBean. Its title is appended straight
                    // after the form label, and the label appears alone when the title is empty.
                    PersonalAssistAnswerEntity.FormBean formBean = JsonParse.stringToObject(json, PersonalAssistAnswerEntity.FormBean.class);
                    if (StringUtil.isEmpty(formBean.getTitle())) {
                        textContent.setText(UI.getString(R.string.chat_form));
                    } else {
                        String title = UI.getString(R.string.chat_form) + formBean.getTitle();
                        textContent.setText(title);
                    }
                }
                textContent.invalidate();
            } else {
                return false;
            }
        } else {
            return false;
        }
        // The number of avatar entries picks the layout. One entry shows the single row with the
        // "nickname" extra, and two or more fill the grid.
        String[] targets = bundle.getStringArray("images");
        if (targets == null || targets.length == 0) {
            return false;
        }
        if (targets.length == 1) {
            titleView.setText(UI.getString(R.string.transmit_to_symbol));
            userBox.setVisibility(View.VISIBLE);
            usersBox.setVisibility(View.GONE);

            head.setImagesData(targets[0]);
            String name = bundle.getString("nickname", "");
            nick.setText(name);
        } else {
            titleView.setText(UI.getString(R.string.transmit_to_multiple_user));
            userBox.setVisibility(View.GONE);
            usersBox.setVisibility(View.VISIBLE);

            // updateData copies these entries into the adapter's own list.
            headAdapter.updateData(Arrays.asList(targets));
        }

        return true;
    }

    /**
     * Builds a 45 dp square avatar with a 15 dp left margin, sized for a LinearLayout parent.
     */
    private HeadImageView createHeadView(String url) {
        HeadImageView headView = new HeadImageView(mContext.get());
        int size = UI.getDimens(R.dimen.dimen_45_dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.leftMargin = UI.dip2px(15);
        headView.setLayoutParams(params);
        headView.setImagesData(url);
        return headView;
    }

    /**
     * Back hides the dialog, the same as the cancel button.
     */
    @Override
    public void onBackPressed() {
        hide();
    }

    /**
     * Forward does nothing, and the dialog stays open, while no listener is set. Otherwise the
     * note is added under "leave", the listener gets ID and the bundle, and the dialog hides.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_cancel) {
            hide();
        } else if (vid == R.id.tv_transmit) {
            if (itemClickListener != null) {
                if (bundle != null) {
                    bundle.putString("leave", StringUtil.getTextEditText(leaveMessages));
                }
                itemClickListener.itemClick(ID, bundle);
                hide();
            }
        } else if (vid == R.id.et_content) {
            leaveMessages.setCursorVisible(true);
        }
    }

    /**
     * Grid adapter over avatar strings, each bound into one HeadImageView item.
     */
    class HeadAdapter extends RecyclerView.Adapter<HeadAdapter.GridHolder> {

        private List<String> images;

        public HeadAdapter(List<String> images) {
            this.images = images;
        }

        /**
         * Replaces the contents in place and then redraws every item.
         */
        void updateData(List<String> images) {
            this.images.clear();
            this.images.addAll(images);

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public GridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item layout is inflated with no parent.
            View v = LayoutInflater.from(mContext.get()).inflate(R.layout.adapter_transmit_dialog_head, null);
            return new GridHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull GridHolder holder, int position) {
            holder.headView.setImagesData(images.get(position));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class GridHolder extends RecyclerView.ViewHolder {

            HeadImageView headView;

            GridHolder(@NonNull View itemView) {
                super(itemView);
                headView = itemView.findViewById(R.id.head);
            }
        }
    }
}
