/*
 * Renders one chat bubble for robot or chat messages, showing at most one of six child views
 * (text, image, voice, video, form card, app card), chosen by the bound message. Callers bind
 * through setAssistContent or one of the setXxxContent methods. Each of these first hides every
 * child via initVisible and then fills and shows one, so a recycled view keeps no stale content.
 * Taps and menu actions go to the ItemClickListener as a view id plus a payload. Long presses open
 * a popup menu built from one shared layout. Voice playback runs through SoundRecordUtil with this
 * view registered as its listener, and stateChange then drives a timer-based frame animation.
 */
package com.lorsalia.sp.pages.chat.v;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.config.MyLinkMovementMethod;
import com.lorsalia.sp.config.https.CustomUrlSpan;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.pages.assistant.v.AppRobotEntity;
import com.lorsalia.sp.pages.assistant.v.AssistMessage;
import com.lorsalia.sp.pages.assistant.v.AssistMessageEntity;
import com.lorsalia.sp.pages.assistant.v.FormRobotEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistAnswerEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.PopWindowView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;

/**
 * 接收到机器人的消息View
 */
public class RobotBubbleView extends LinearLayout implements View.OnClickListener, SoundRecordUtil.OnAudioStateChangeListener {
    /**
     * Used as the log tag in setCmdContent, initApp and appData.
     */
    private final static String TAG = RobotBubbleView.class.getSimpleName();
    /**
     * Must be an Activity: setDisplayWidth and the voice animation cast it to one, so any other
     * Context fails there with a ClassCastException.
     */
    private Context mContext;
    //语音图标
    private ImageView voiceIcon;
    //文本消息容器
    private TextView textContent;
    //图片消息容器
    private RelativeLayout imageBox;
    //图片消息内容
    private ImageView imageContent;
    //语音消息容器
    private RelativeLayout voiceBox;
    //语音消息内容
    private ImageView voiceContent;
    //视频消息内容
    private ImageView videoContent;
    //语音播放长度
    private TextView voiceLength;
    //视频容器
    private RelativeLayout videoBox;
    //视频长度
    private TextView videoLength;
    //表单消息容器
    private View formView;
    //应用消息容器
    private View appView;
    //屏幕的宽度
    private int displayWidth;

    /**
     * Message from the last ChatMessageEntity passed to getDirect. The long-press menu and the
     * copy and forward actions read it, so they act on the most recently bound message.
     * setAssistContent does not change it.
     */
    private DTMessage dtMessage;
    private ChatMessageEntity mChatEntity;
    //消息进行方向，发送OR接收
    private int direct = -1;
    /**
     * Corner radius in pixels given to RoundedCorners for every image this view loads.
     */
    private final int glideRadius = 16;

    /**
     * Inflated once in init and shared by every LongClicked instance, so item visibilities set for
     * one long press carry over to the next.
     */
    private View longClickViewLayout;

    private ItemClickListener mItemClick;
    /**
     * Most recently shown popup; hideDialog dismisses this one after a menu action.
     */
    private PopWindowView window;

    /**
     * 60% of the display width; caps the text bubble and sets the width of the app and form cards.
     */
    private int textMaxWidth;
    private ChatBubbleView.MenuEnabledCallback menuEnabledCallback;

    /**
     * Nine animation frames, created lazily the first time playback reports a non-playable state.
     */
    private int[] voiceRes;

    /**
     * Drives the voice frame animation; cancelled and cleared when playback reports a playable
     * state.
     */
    private Timer timer;
    private int maxWidth;
    private int maxHeight;
    /**
     * Holds {maxWidth, maxHeight}: the box size for image and voice bubbles and the Glide override
     * size for every load.
     */
    private int[] sizeBean;
    /**
     * Fetched lazily through getInstance on the first voice bind and then reused.
     */
    private SoundRecordUtil mSound;

    /**
     * Every constructor runs init, so the layout, the menu and the sizes exist however the view is
     * created.
     */
    public RobotBubbleView(Context context) {
        super(context);
        init(context);
    }

    public RobotBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RobotBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the bubble layout into this view, caches the children, hides them all, builds the
     * long-press menu with this class as the click handler of its four items, then computes sizes
     * from the display width.
     */
    private void init(Context context) {
        UI.logE("初始化消息气泡");
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_robot_bubble, this, true);
        textContent = (TextView)findViewById(R.id.text_content);

        imageBox = (RelativeLayout)findViewById(R.id.image_box);
        imageContent = (ImageView)findViewById(R.id.image_content);

        voiceBox = (RelativeLayout)findViewById(R.id.voice_box);
        voiceContent = (ImageView)findViewById(R.id.voice_content);
        voiceIcon = (ImageView)findViewById(R.id.voice_icon);
        voiceLength = findViewById(R.id.voice_length);

        videoBox = (RelativeLayout)findViewById(R.id.video_box);
        videoContent = findViewById(R.id.video_content);
        videoLength = findViewById(R.id.video_length);

        appView = findViewById(R.id.app_root);
        formView = findViewById(R.id.form_root);

        initVisible();

        //初始化长点击后出现的菜单
        longClickViewLayout = LayoutInflater.from(context).inflate(R.layout.view_chat_long_click, null);
        // Inflated with a null parent; it is attached only when a PopWindowView shows it.
        TextView tvCopy = (TextView)longClickViewLayout.findViewById(R.id.tv_copy);
        TextView tvDraw = (TextView)longClickViewLayout.findViewById(R.id.tv_withdraw);
        TextView tvDel = (TextView)longClickViewLayout.findViewById(R.id.tv_del);
        TextView tvTrans = (TextView)longClickViewLayout.findViewById(R.id.tv_trans);
        tvCopy.setOnClickListener(this);
        tvDraw.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvTrans.setOnClickListener(this);

        setDisplayWidth();
    }

    /**
     * Worked example on a 1080 px wide display: textMaxWidth 648, maxWidth and maxHeight 324, so
     * image and voice bubbles become 324 x 324. It needs textContent, so it runs only after
     * inflation.
     */
    public void setDisplayWidth() {
        // Reads the current width in pixels, which changes with screen orientation.
        displayWidth = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
        textMaxWidth = (int)(displayWidth * 0.6);
        textContent.setMaxWidth(textMaxWidth);
        maxWidth = (int)(displayWidth * 0.3);
        maxHeight = (int)(displayWidth * 0.3);
        sizeBean = new int[]{maxWidth, maxHeight};
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClick = itemClickListener;
    }

    /**
     * 设置对话信息
     *
     * @param assistMessageEntity a talk message
     */
    public void setAssistContent(AssistMessageEntity assistMessageEntity) {
        // A null entity returns before initVisible, so the view keeps whatever it showed before.
        if (assistMessageEntity == null) return;
        // Code 1 draws a media item from the AssistMessage, 8 an app card and 7 a form card. Any
        // other value leaves every child hidden.
        int contentType = assistMessageEntity.getContentType();
        initVisible();
        if (contentType == 1) {
            drawMediaItem(assistMessageEntity.getAssistMessage());
        } else if (contentType == 8) {
            AppRobotEntity robotApp = assistMessageEntity.getRobotApp();
            if (robotApp != null)
                appData(robotApp.getName(),
                        robotApp.getDescription(),
                        robotApp.getIdentifier(),
                        robotApp.getValue(),
                        robotApp);
        } else if (contentType == 7) {
            FormRobotEntity robotForm = assistMessageEntity.getRobotForm();
            // True is passed as wrote, but formData replaces it with the stored flag for the form
            // id.
            if (robotForm != null)
                formData(
                        String.valueOf(robotForm.getFormId()),
                        robotForm.getTitle(),
                        robotForm.getRemarks(),
                        robotForm.getJump(),
                        true
                );
        }
    }

    /**
     * Chooses the child by answerType. Unlike the chat binds, it attaches no long-press menu and
     * does no send-state check. The click payload is the AssistMessage itself.
     */
    private void drawMediaItem(AssistMessage message) {
        if (message == null)
            return;
        int answerType = message.getAnswerType();
        if (answerType == DTConstant.MessageType.TXT) {
            textContent.setVisibility(VISIBLE);
            textContent.setTextColor(UI.getColor(R.color.text_color));
            textContent.setBackgroundResource(R.drawable.shape_left_text_msg_style);
            textContent.setText(message.getContent());
            interceptHyperLink(textContent);
        } else if (answerType == DTConstant.MessageType.IMG) {
            imageBox.setVisibility(VISIBLE);
            // The cast requires the image box's parent to be a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageBox.getLayoutParams();
            lp.width = sizeBean[0];
            lp.height = sizeBean[1];
            imageBox.setLayoutParams(lp);
            // A fixed query suffix is added to the content URL. The empty default makes showImage
            // try Path.FILE_PATH first.
            showImage(message.getContent() + "?imageView2/2/w/200", imageContent, "");
            imageContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClick != null) mItemClick.itemClick(R.id.iv_other_content, message);
                }
            });
        } else if (answerType == DTConstant.MessageType.VIDEO) {
            videoBox.setVisibility(VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)videoBox.getLayoutParams();
            // The params go back unchanged, so the box keeps whatever size an earlier
            // setVideoContent gave it.
            videoBox.setLayoutParams(lp);
            // The poster address comes from FileUtils.posterByUrl with the video URL and the
            // arguments 3 and 5.
            showImage(FileUtils.posterByUrl(message.getContent(), 3, 5), videoContent, "");
            setLength(message.getContent(), videoLength);
            videoContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClick != null)
                        mItemClick.itemClick(R.id.rl_other_video_box, message);
                }
            });
        } else if (answerType == DTConstant.MessageType.VOICE) {
            // One SoundRecordUtil instance serves every later voice bind of this view.
            if (mSound == null) mSound = SoundRecordUtil.getInstance(mContext);
            voiceBox.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)voiceContent.getLayoutParams();
            lp.width = sizeBean[0];
            lp.height = sizeBean[1];
            voiceContent.setLayoutParams(lp);
            setLength(message.getContent(), voiceLength);
            voiceContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The question uuid is the playback id here, where chat voice messages use the
                    // message id.
                    mSound.playOrStop(message.getContent(), message.getQuestionUuid(), RobotBubbleView.this);
                }
            });
        }
    }

    /**
     * Fills a duration label for a voice or video URL through NetUtils.getTimeLengthByUrl. A null
     * label is ignored.
     */
    private void setLength(final String path, final TextView lengthView) {
        if (lengthView == null) return;
        lengthView.setText("");
        CharSequence text = lengthView.getText();
        if (text == null) return;
        // The label is cleared and the length fetched again on every bind. The result arrives
        // asynchronously; a non-Integer result shows "00:00", and on failure the label stays empty.
        if (!StringUtil.isEmpty(text.toString())) return;
        NetUtils.getTimeLengthByUrl(path, new RequestListener() {
            @Override
            public void process(int process) {

            }

            @Override
            public void response(boolean success, Object data) {
                // Integer results go through DateUtils.stringForTime; any other payload shows
                // "00:00".
                if (data instanceof Integer) lengthView.setText(DateUtils.stringForTime((int)data));
                else lengthView.setText("00:00");
            }

            @Override
            public void failed(Exception e) {

            }
        });
    }

    /**
     * 设置文本消息
     *
     * @param entity 消息Entity
     */
    public void setTextContent(final ChatMessageEntity entity) {
        // getDirect must run first because it loads dtMessage and direct, which the rest reads. A
        // direct of -1 means no message has set it yet, and the bubble stays hidden.
        getDirect(entity);
        initVisible();
        if (direct == -1) return;
        textContent.setVisibility(VISIBLE);
        // Sent messages get the right-side bubble with white text; received ones get the left
        // bubble with the normal text color.
        if (direct == DTConstant.Direct.SEND) {
            textContent.setBackgroundResource(R.drawable.shape_right_text_msg_style);
            textContent.setTextColor(UI.getColor(R.color.white));
        } else {
            textContent.setBackgroundResource(R.drawable.shape_left_text_msg_style);
            textContent.setTextColor(UI.getColor(R.color.text_color));
        }
        // Expects a DTTextMessageBody; any other body type makes the cast throw.
        DTTextMessageBody messageBody = (DTTextMessageBody)dtMessage.getMessageBody();
        // The <br/> markers become line breaks before the link handling runs.
        textContent.setText(paresText(messageBody.getTxtContent()));
        interceptHyperLink(textContent);
        itemLongClick(textContent, false);
    }

    /**
     * 设置图片消息
     *
     * @param entity 消息内容
     */
    public void setImageContent(final ChatMessageEntity entity) {
        // Shows an image message at the fixed sizeBean box size, opens it on tap and adds the
        // long-press menu.
        getDirect(entity);
        initVisible();
        if (direct == -1) return;
        imageBox.setVisibility(VISIBLE);
        DTImageMessageBody messageBody = (DTImageMessageBody)dtMessage.getMessageBody();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageBox.getLayoutParams();
        lp.width = sizeBean[0];
        lp.height = sizeBean[1];
        imageBox.setLayoutParams(lp);
        // The entity's local file path is the default image, so a file still on disk is shown
        // instead of the remote copy.
        showImage(messageBody.getImagePath() + "?imageView2/2/w/200", imageContent, entity.getLocalFilePath());
        // Messages still sending or that failed to send return here without tap or long-press
        // listeners.
        if (dtMessage.getMessageState() == DTConstant.MessageState.SENDING ||
                dtMessage.getMessageState() == DTConstant.MessageState.SEND_ERROR) return;
        imageContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null)
                    mItemClick.itemClick(R.id.iv_other_content, entity);
            }
        });
        itemLongClick(imageContent, false);
    }

    /**
     * 设置语音消息
     *
     * @param entity 消息内容
     */
    public void setVoiceContent(final ChatMessageEntity entity) {
        // Sizes the voice bubble, loads the duration label and, once the message is sent, toggles
        // playback on tap.
        getDirect(entity);
        initVisible();

        if (direct == -1) return;
        if (mSound == null) mSound = SoundRecordUtil.getInstance(mContext);
        voiceBox.setVisibility(VISIBLE);
        final DTVoiceMessageBody body = (DTVoiceMessageBody)dtMessage.getMessageBody();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)voiceContent.getLayoutParams();
        lp.width = sizeBean[0];
        lp.height = sizeBean[1];
        voiceContent.setLayoutParams(lp);
        setLength(body.getVoicePath(), voiceLength);
        if (dtMessage.getMessageState() == DTConstant.MessageState.SENDING ||
                dtMessage.getMessageState() == DTConstant.MessageState.SEND_ERROR) return;
        voiceContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dtMessage is read when the tap happens, so the id is that of the message bound
                // last.
                mSound.playOrStop(body.getVoicePath(), dtMessage.getMsgId(), RobotBubbleView.this);
            }
        });
        itemLongClick(voiceContent, false);
    }

    /**
     * 设置视频消息
     *
     * @param entity 消息内容
     */
    public void setVideoContent(final ChatMessageEntity entity) {
        getDirect(entity);
        initVisible();

        if (direct == -1) return;
        videoBox.setVisibility(VISIBLE);
        final DTVideoMessageBody messageBody = (DTVideoMessageBody)dtMessage.getMessageBody();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)videoBox.getLayoutParams();
        // On a 1080 px display the box is 270 wide and 472 tall (1080 * 0.25 * 1.75 = 472.5,
        // truncated).
        lp.width = (int)(displayWidth * 0.25);
        lp.height = (int)(displayWidth * 0.25 * 1.75);
        videoBox.setLayoutParams(lp);
        setLength(messageBody.getVideoPath(), videoLength);
        showImage(FileUtils.posterByUrl(messageBody.getVideoPath(), 3, 5), videoContent, "");
        if (dtMessage.getMessageState() == DTConstant.MessageState.SENDING ||
                dtMessage.getMessageState() == DTConstant.MessageState.SEND_ERROR) return;
        videoContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null)
                    mItemClick.itemClick(R.id.rl_other_video_box, entity);
            }
        });
        itemLongClick(videoContent, false);
    }

    /**
     * 表单\应用消息
     *
     * @param entity 消息
     */
    public void setCmdContent(ChatMessageEntity entity) {
        // Parses the command body's JSON "data" into an app card or a form card, depending on
        // cmd_type.
        UI.logE(TAG, "setCmdContent-entity：" + entity);
        getDirect(entity);
        initVisible();
        if (direct == -1) return;
        DTCmdMessageBody messageBody = (DTCmdMessageBody)dtMessage.getMessageBody();
        if (messageBody == null) return;
        // A missing cmd_type reads as -1 and missing data as an empty string. Empty data returns
        // with every child hidden.
        int cmd_type = messageBody.getIntegerAttribute("cmd_type", -1);
        String data = messageBody.getStringAttribute("data", "");
        if (StringUtil.isEmpty(data)) return;
        if (cmd_type == Status.CMD_TYPE.APPLICATION_MESSAGE) {
            //应用消息
            PersonalAssistAnswerEntity.ApplicationBean application = JsonParse.stringToObject(
                    data,
                    PersonalAssistAnswerEntity.ApplicationBean.class
            );
            if (application != null) {
                // For addFriend the value becomes the sender's user name, so appData checks the
                // contacts against the sender.
                if ("addFriend".equals(application.getIdentifier()))
                    application.setValue(dtMessage.getFromChatUserName());
                initApp(application);
            }
        } else if (cmd_type == Status.CMD_TYPE.FORM_MESSAGE) {
            //表单消息
            PersonalAssistAnswerEntity.FormBean form = JsonParse.stringToObject(data, PersonalAssistAnswerEntity.FormBean.class);
            if (form != null) initForm(form);
        }
    }

    /**
     * Draws the app card and adds the long-press menu to it.
     */
    private void initApp(PersonalAssistAnswerEntity.ApplicationBean application) {
        UI.logE(TAG, "initApp-application: " + application);
        //更新UI
        appData(application.getName(), application.getDescription(), application.getIdentifier(), application.getValue(), application);
        //设置长点击
        itemLongClick(appView, false);
    }

    /**
     * 绘制应用消息内容
     *
     * @param name       名称
     * @param content    描述
     * @param identifier 标识
     * @param value      值（价格或好友用户名）
     */
    private void appData(String name, String content, String identifier, String value, Object object) {
        // Sizes the card to textMaxWidth and sets title, optional description and button. The
        // identifier picks the button text and the click id.
        appView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = appView.getLayoutParams();
        lp.width = textMaxWidth;
        appView.setLayoutParams(lp);
        TextView tvTitle = appView.findViewById(R.id.tv_app_title);
        TextView tvContent = appView.findViewById(R.id.tv_app_content);
        TextView tvPrice = appView.findViewById(R.id.tv_price);
        tvPrice.setVisibility(View.GONE);
        final TextView tvButton = appView.findViewById(R.id.app_bt);
        // The button background, text color and enabled state are set again on every bind, since
        // the addFriend branch may replace them on a reused view.
        tvButton.setBackground(UI.getDrawable(R.drawable.selector_accept_view_bg));
        tvButton.setTextColor(UI.getColor(R.color.white));
        tvButton.setEnabled(true);
        tvTitle.setText(name);
        tvContent.setVisibility(!StringUtil.isEmpty(content) ? View.VISIBLE : View.GONE);
        tvContent.setText(content);
        // A one-element array, so the click listener can read the id the switch chose. It stays -1
        // for an empty or unknown identifier, and that -1 is still sent on tap.
        final int[] id = {-1};
        if (!StringUtil.isEmpty(identifier)) {
            switch (identifier) {
                case "call":
                    id[0] = R.id.tag_assist_msg_adapter_call_phone_click_id;
                    tvButton.setText(UI.getString(R.string.call_phone));
                    break;
                case "collection":
                    tvPrice.setVisibility(View.VISIBLE);
                    // For example, value "9.9" shows 9.9 followed by the yuan string.
                    tvPrice.setText(value + UI.getString(R.string.yuan));
                    tvButton.setText(UI.getString(R.string.to_pay));
                    id[0] = R.id.tag_assist_msg_adapter_receive_pay_click_id;
                    break;
                case "addFriend":
                    id[0] = R.id.tag_assist_msg_adapter_add_friend_click_id;
                    boolean exists = false;
                    // With an empty value, exists stays false and the enabled accept button is
                    // shown.
                    if (!StringUtil.isEmpty(value)) exists = SpDaoUtils.getInstance().queryContact(value);
                    UI.logE(TAG, "是否是好友：" + exists + " ， value：" + value);
                    if (exists) {
                        tvButton.setText(UI.getString(R.string.has_been_agree));
                        tvButton.setTextColor(UI.getColor(R.color.tips_color));
                        tvButton.setBackground(UI.getDrawable(R.drawable.shape_gray_bg_5_radius_style));
                        tvButton.setEnabled(false);
                    } else {
                        tvButton.setText(UI.getString(R.string.accept_add_friend));
                        tvButton.setTextColor(UI.getColor(R.color.white));
                        tvButton.setBackground(UI.getDrawable(R.drawable.selector_accept_view_bg));
                        tvButton.setEnabled(true);
                    }
                    break;
            }
        }
        tvButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload is the original entity object, not the fields taken from it.
                if (mItemClick != null) mItemClick.itemClick(id[0], object);
            }
        });
    }

    /**
     * Draws the form card and adds the long-press menu to it.
     */
    private void initForm(PersonalAssistAnswerEntity.FormBean form) {
        formData(String.valueOf(form.getFormId()), form.getTitle(), form.getRemarks(), form.getJump(), form.isFormStatus());
        itemLongClick(formView, false);
    }

    /**
     * 绘条表单消息内容
     *
     * @param title   标题
     * @param content 描述
     * @param url     url
     * @param wrote   是否填写过
     */
    private void formData(String formId, String title, String content, String url, boolean wrote) {
        // Sizes the card to textMaxWidth, fills title and optional description, and sets the
        // button from the stored wrote flag.
        formView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = formView.getLayoutParams();
        lp.width = textMaxWidth;
        formView.setLayoutParams(lp);
        TextView tvTitle = formView.findViewById(R.id.tv_form_title);
        TextView tvContent = formView.findViewById(R.id.tv_form_content);
        TextView tvButton = formView.findViewById(R.id.form_bt);
        tvTitle.setText(title);
        tvContent.setVisibility(StringUtil.isEmpty(content) ? View.GONE : View.VISIBLE);
        tvContent.setText(content);
        tvButton.setTextColor(UI.getColor(R.color.white));
        // The wrote argument is overwritten here, so only the stored flag for formId decides
        // between the see and the fill-in label.
        wrote = SpDaoUtils.getInstance().queryFormWrote(formId);
        if (wrote) tvButton.setText(UI.getString(R.string.see_text));
        else tvButton.setText(UI.getString(R.string.input_immediately));
        // A final copy, so the listener can capture the flag.
        final boolean finalWrote = wrote;
        tvButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClick != null) {
                    // The listener gets a Bundle with the form URL under "url" and the flag under
                    // "wrote", not the form object.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("wrote", finalWrote);
                    mItemClick.itemClick(R.id.tag_assist_msg_adapter_write_form_click_id, bundle);
                }
            }
        });
    }

    /**
     * 异步加载图片
     *
     * @param path         图片地址
     * @param imageView    图片View
     * @param defaultImage 默认图片
     */
    private void showImage(final String path, final ImageView imageView, String defaultImage) {
        // Loads with rounded corners at the sizeBean size. An existing default file beats the
        // path, a path containing "http" loads remotely, and anything else is read as a local
        // file.
        RoundedCorners roundedCorners = new RoundedCorners(glideRadius);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = RequestOptions.bitmapTransform(roundedCorners)
                .override(sizeBean[0], sizeBean[1]);
        // An empty default falls back to Path.FILE_PATH. That path replaces the requested image
        // only when a file exists there.
        if (StringUtil.isEmpty(defaultImage)) defaultImage = Path.FILE_PATH;
        if (FileUtils.fileIsExist(defaultImage)) {
            GlideUtil.getInstance(requestOptions)
                    .glideLoadFile(new File(defaultImage), imageView);
        } else {
            // Remote loads show R.mipmap.default_error when they fail.
            if (path.contains("http"))
                GlideUtil.getInstance(requestOptions)
                        .glideLoad(path, imageView, R.mipmap.default_error);
            else
                GlideUtil.getInstance(requestOptions).glideLoadFile(new File(path), imageView);
        }
    }

    /**
     * 异步加载图片
     *
     * @param res       图片resource
     * @param imageView 图片View
     */
    private void showImage(final int res, final ImageView imageView) {
        // The current drawable is the placeholder, so during the frame animation the previous
        // frame stays visible while the next one loads.
        RoundedCorners roundedCorners = new RoundedCorners(glideRadius);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = RequestOptions.bitmapTransform(roundedCorners)
                .placeholder(imageView.getDrawable())
                .override(sizeBean[0], sizeBean[1]);
        GlideUtil.getInstance(requestOptions)
                .glideLoadRes(res, imageView);
    }

    /**
     * 解析文字，将"<br/>"替换为'\n'
     *
     * @param originTxt 源文本
     * @return text
     */
    private String paresText(String originTxt) {
        // replaceAll takes a regex, but "<br/>" has no special characters and matches literally:
        // "a<br/>b" becomes "a\nb". A null input throws a NullPointerException.
        String replace = originTxt.replaceAll("<br/>", "\n");
        return replace;
    }

    /**
     * 拦截超链接
     *
     * @param view 文本内容
     */
    private void interceptHyperLink(TextView view) {
        //设置点击事件处理类
        view.setMovementMethod(MyLinkMovementMethod.getInstance());
        CharSequence text = view.getText();
        // Only Spannable text can hold URLSpans. Otherwise, and when no URLSpan is found, the text
        // stays as it is and only the movement method changes.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable)view.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0)
                return;
            // The builder copies the text with its spans, so each CustomUrlSpan covers the same
            // range as its http or https URLSpan. Links with other schemes keep only their
            // original span.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urls) {
                String strURL = urlSpan.getURL();//获取超链接
                if (strURL.indexOf("http://") == 0 || strURL.indexOf("https://") == 0) {
                    ssb.setSpan(new CustomUrlSpan(mContext, strURL), sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            view.setText(ssb);
        }
    }

    /**
     * 设置消息长点击
     *
     * @param view view
     */
    private void itemLongClick(View view, boolean isShowWithDraw) {
        // Chat-room messages get no long-press menu. Every call in this class passes false for
        // isShowWithDraw.
        if (dtMessage.getChatType() == DTConstant.ChatType.CHAT_ROOM) return;
        // Each bind installs a new LongClicked, whose constructor also replaces the view's touch
        // listener.
        view.setOnLongClickListener(new LongClicked(view, isShowWithDraw));
    }

    @Override
    public void onClick(View v) {
        // Handles the popup's menu items by id. Each handled item closes the popup afterwards.
        int i = v.getId();
        if (i == R.id.tv_copy) {
            try {
                // Non-text bodies throw into the same catch, so they show the copy-failed toast
                // just like a failed copy.
                if (dtMessage.getMessageBody() instanceof DTTextMessageBody) {
                    DTTextMessageBody messageBody = (DTTextMessageBody)dtMessage.getMessageBody();
                    UI.copy(messageBody.getTxtContent());
                    UI.showToastSafety(UI.getString(R.string.copied_success));
                } else throw new DataFormatException("");
            } catch (Exception e) {
                UI.showToastSafety(UI.getString(R.string.copied_failed));
            }
            hideDialog();
        } else if (i == R.id.tv_trans) {//转发
            Bundle bundle = new Bundle();
            // The whole DTMessage is passed as a Parcelable under "info" for forwarding.
            bundle.putParcelable("info", dtMessage);
            if (mItemClick != null) mItemClick.itemClick(R.id.tv_trans, bundle);
            hideDialog();
        } else if (i == R.id.tv_del) {//删除
            // Delete passes the bound ChatMessageEntity rather than the DTMessage.
            if (mItemClick != null) mItemClick.itemClick(R.id.tv_del, mChatEntity);
            hideDialog();

        }
    }

    private void hideDialog() {
        if (window != null) window.dismiss();
    }

    /**
     * Long-press handler for one bubble child. It records where the finger touched, picks which
     * menu items to show and opens the shared menu there.
     */
    private class LongClicked implements View.OnLongClickListener, PopupWindow.OnDismissListener {
        View trans;
        View copy;
        View del;
        View draw;
        /**
         * The last touch: raw screen X, raw screen Y and Y inside the view. They are written on
         * every touch event and used to place the popup.
         */
        final int[] raw = new int[3];
        private View longClickView;
        private boolean isShowWithDraw;

        public LongClicked(View longClickView, boolean showWithDraw) {
            this.isShowWithDraw = showWithDraw;
            this.longClickView = longClickView;
            draw = longClickViewLayout.findViewById(R.id.tv_withdraw);
            del = longClickViewLayout.findViewById(R.id.tv_del);
            trans = longClickViewLayout.findViewById(R.id.tv_trans);
            copy = longClickViewLayout.findViewById(R.id.tv_copy);
            // Returning false leaves the event unconsumed, so long-click detection still runs.
            longClickView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    raw[0] = (int)event.getRawX();
                    raw[1] = (int)event.getRawY();
                    raw[2] = (int)event.getY();
                    return false;
                }
            });
        }

        @Override
        public boolean onLongClick(View v) {
            // Text messages get the tag true on the pressed view.
            if (dtMessage.getMessageType() == DTConstant.MessageType.TXT) v.setTag(true);
            // Withdraw replaces delete only with the flag set, a message less than two minutes
            // old, and a sent or read state.
            if (isShowWithDraw && DateUtils.isWithinTwoMinutes(dtMessage.getTimestamp()) && (dtMessage.getMessageState() == DTConstant.MessageState.SENT || dtMessage.getMessageState() == DTConstant.MessageState.READ)) {
                draw.setVisibility(View.VISIBLE);
                del.setVisibility(View.GONE);
            } else {
                draw.setVisibility(View.GONE);
                // Messages still sending or that failed to send hide delete.
                if (dtMessage.getMessageState() == DTConstant.MessageState.SEND_ERROR || dtMessage.getMessageState() == DTConstant.MessageState.SENDING)
                    del.setVisibility(View.GONE);
                else del.setVisibility(View.VISIBLE);
            }
            if (dtMessage.getMessageType() == DTConstant.MessageType.TXT)
                copy.setVisibility(View.VISIBLE);
            else copy.setVisibility(View.GONE);
            // With non-empty data, forward hides for application command messages and shows for
            // other command messages. In every other case the item keeps its visibility from the
            // previous press, because the layout is shared.
            if (dtMessage.getMessageType() == DTConstant.MessageType.CMD) {
                DTCmdMessageBody messageBody = (DTCmdMessageBody)dtMessage.getMessageBody();
                int cmd_type = messageBody.getIntegerAttribute("cmd_type", -1);
                String data = messageBody.getStringAttribute("data", "");
                if (!StringUtil.isEmpty(data)) {
                    trans.setVisibility(cmd_type == Status.CMD_TYPE.APPLICATION_MESSAGE ? View.GONE : View.VISIBLE);
                }
            }
            // Withdraw is hidden here whatever the branch above decided, so it never affects
            // whether the menu opens.
            draw.setVisibility(View.GONE);
            // The popup opens only when at least one item is visible, but the long press is
            // consumed either way.
            if (del.getVisibility() == VISIBLE
                    || draw.getVisibility() == VISIBLE
                    || trans.getVisibility() == VISIBLE
                    || copy.getVisibility() == VISIBLE) {
                // Each press creates a new PopWindowView. The window field keeps the latest one
                // for hideDialog.
                window = new PopWindowView(mContext, longClickViewLayout);
                window.setOnDismissListener(this);
                window.setClickViewSize(longClickView.getWidth(), longClickView.getHeight());
                // The popup is anchored on the root view at the recorded touch point, with the
                // view's size set just before.
                window.showWindow(getRootView(), raw[0], raw[1], +raw[2]);
                // The callback gets the open window here and null when the popup is dismissed.
                if (menuEnabledCallback != null)
                    menuEnabledCallback.menuDisplay(window);
            }
            return true;
        }

        @Override
        public void onDismiss() {
            if (menuEnabledCallback != null)
                menuEnabledCallback.menuDisplay(null);
        }
    }

    /**
     * Callback from SoundRecordUtil, which got this view as its listener in playOrStop. It
     * forwards to the animation.
     */
    @Override
    public void stateChange(boolean enable) {
        updateVoiceAnim(enable);
    }

    /**
     * True stops the animation, restores the first frame and shows the play icon. False shows the
     * pause icon and starts cycling the frames.
     */
    private void updateVoiceAnim(boolean playable) {
        if (playable) {
            if (timer != null) {
                // Cancelling drops any pending ticks before the first frame is restored.
                timer.cancel();
                timer = null;
            }
            showImage(R.mipmap.voice1, voiceContent);
            voiceIcon.setImageResource(R.mipmap.contentlibrary_icon_play);
        } else {
            voiceIcon.setImageResource(R.mipmap.contentlibrary_icon_pause);
            if (voiceRes == null) {
                voiceRes = new int[]{R.mipmap.voice1, R.mipmap.voice2, R.mipmap.voice3, R.mipmap.voice4, R.mipmap.voice5,
                        R.mipmap.voice6, R.mipmap.voice7, R.mipmap.voice8, R.mipmap.voice9};
            }
            updateVoiceBubbleImg(voiceRes);
        }
    }

    /**
     * Each call creates a new Timer and stores it in the field, so updateVoiceAnim(true) can
     * cancel it.
     */
    private void updateVoiceBubbleImg(final int[] frames) {
        if (frames == null) return;
        timer = new Timer();
        final int[] index = {0};
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The index wraps back to 0 after the last frame, so every frame is
                        // shown in turn, each for 100 ms.
                        if (index[0] >= frames.length) index[0] = 0;
                        showImage(frames[index[0]], voiceContent);
                        index[0] += 1;
                    }
                });
            }
        };
        // No initial delay and a 100 ms period; with the nine voice frames, one full cycle takes
        // 900 ms.
        timer.schedule(timerTask, 0, 100);
    }

    /**
     * 设置Pop事件的回调
     *
     * @param menuEnabledCallback call
     */
    public void setMenuEnabledCallback(ChatBubbleView.MenuEnabledCallback menuEnabledCallback) {
        this.menuEnabledCallback = menuEnabledCallback;
    }

    /**
     * For a ChatMessageEntity it stores the entity and its message and copies the direction when
     * the message is non-null. A null message leaves the previous direct. For an AssistMessage
     * only direct changes.
     */
    private void getDirect(Object object) {
        if (object instanceof ChatMessageEntity) {
            mChatEntity = (ChatMessageEntity)object;
            dtMessage = mChatEntity.getMessage();
            if (dtMessage != null) direct = dtMessage.getDirect();
        } else if (object instanceof AssistMessage) {
            direct = ((AssistMessage)object).getDirect();
        }
    }

    /**
     * Every bind calls this first, so a recycled view shows only the child the new message
     * selects.
     */
    private void initVisible() {
        textContent.setVisibility(GONE);
        imageBox.setVisibility(GONE);
        voiceBox.setVisibility(GONE);
        videoBox.setVisibility(GONE);
        formView.setVisibility(GONE);
        appView.setVisibility(GONE);
    }

}
