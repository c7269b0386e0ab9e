/*
 * Draws one chat message as a bubble: received messages on the left and sent ones on the right,
 * inside an inflated layout that holds a separate box for text, image, voice, video, location and
 * command content. A caller sets the display width, the item listener and the menu callback, then
 * calls setMsg. setMsg loads the sender's stored contact row and calls updateData, which chooses
 * the side, the avatar and the box for the message type. For robot entries, updateData then passes
 * the content to a RobotBubbleView instead. A search-result command is drawn as a column of cards.
 * A long press opens a shared popup menu whose buttons report back to onClick here. Most user
 * actions leave through the ItemClickListener as an id plus a payload, while voice playback state
 * arrives through stateChange and drives a timer-based icon animation.
 */
package com.lorsalia.sp.pages.chat.v;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTImageMessageBody;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.priviren.aimcore.chat.DTVoiceMessageBody;
import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.R;
import com.lorsalia.sp.config.MyLinkMovementMethod;
import com.lorsalia.sp.config.https.CustomUrlSpan;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.Status;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.pages.contactList.v.ContactListEntity;
import com.lorsalia.sp.pages.fragments.discovery.v.content.v.ContentEntity;
import com.lorsalia.sp.pages.personalAssistant.chat.v.PersonalAssistAnswerEntity;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.CircleImageView;
import com.lorsalia.sp.views.PopWindowView;
import com.lorsalia.sp.views.ProgressView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three sources: audio state from SoundRecordUtil, clicks on the popup
 * buttons and avatars, and item clicks from the send-progress view.
 */
public class ChatBubbleView extends RelativeLayout implements SoundRecordUtil.OnAudioStateChangeListener, View.OnClickListener, ItemClickListener {
    private final static String TAG = "ChatBubbleView";
    private Context mContext;
    private RelativeLayout parent;
    //别人
    private LinearLayout mLeftLayout;
    private TextView mFromName;
    private TextView mLeftText;
    private ImageView mLeftImg;
    private ImageView mLeftVoice;
    private TextView mLeftVideoMemory;
    private CircleImageView mLeftHead;
    private RelativeLayout mLeftMapBox;
    private TextView mLeftMapText;
    private ImageView mLeftMap;
    private ImageView mLeftVideoImg;
    private LinearLayout mLeftVoiceLayout;
    private TextView mLeftVoiceSize;
    private RelativeLayout mLeftVideoBox;
    private TextView mLeftVideoTimeSize;
    private LinearLayout mLeftVoiceBox;
    private TextView mLeftVoiceRead;
    //自己
    private LinearLayout mRightLayout;
    private ImageView mRightImg;
    private RelativeLayout mRightImageBox;
    private ImageView mRightVoice;
    private TextView mRightVoiceSize;
    private CircleImageView mRightHead;
    private RelativeLayout mRightMapBox;
    private TextView mRightMapText;
    private ImageView mRightMap;
    private RelativeLayout mRightVideoBox;
    private ImageView mRightVideoImg;
    private TextView mRightVideoMemory;
    private TextView mRightVideoTimeSize;
    private LinearLayout mRightVoiceLayout;
    private ProgressView textPro;
    private TextView mRightText;
    private TextView mRightTextIsRead;
    private LinearLayout mRightTextBox;
    private ItemClickListener mListener;
    /**
     * The bound entity and its DTMessage, replaced on each setMsg; every render and click handler
     * reads them.
     */
    private ChatMessageEntity entity;
    private DTMessage msg;
    /**
     * The sender's stored contact row, looked up by sender name. It is null when nothing is
     * stored, and then the avatar falls back to the default URL and the group sender name gets no
     * text.
     */
    private ContactListEntity localData;
    /**
     * Copied from the entity in setMsg. initPicasso prefers this local file over the message's
     * image path, and the progress view shows pro while the message is still sending.
     */
    private String localPath;
    private int pro;
    /**
     * Both equal half the display width and are set only in setDisplayWidth, so they stay 0 until
     * it is called.
     */
    private int maxWidth;
    private int maxHeight;
    private int displayWidth;
    /**
     * Drives the voice icon frames. It is created when an animation starts and cancelled when
     * stateChange reports true.
     */
    private Timer timer;
    private SoundRecordUtil mSound;
    /**
     * The popup from the latest long press, read by hideDialog and dialogIsShowing. It is null
     * until the first long press.
     */
    private PopWindowView window;
    /**
     * The menu layout, inflated once per bubble. Every popup from this bubble reuses it, so the
     * button visibilities set by one long press remain until the next one sets them again.
     */
    private View longClickViewLayout;
    private View resultView;
    private RobotBubbleView leftRobotView;
    private RobotBubbleView rightRobotView;
    /**
     * Corner radius in pixels for the Glide image and video transforms, converted from 6 dp once
     * at construction.
     */
    private int glideRadius = UI.dip2px(6);
    private MenuEnabledCallback menuEnabledCallback;

    /**
     * Each constructor calls initViews, so the child views exist however the bubble is created,
     * whether from code or from XML.
     */
    public ChatBubbleView(Context context) {
        super(context);
        initViews(context);
    }

    public ChatBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Binds a message. updateSendData must run before updateData, because the image loader and the
     * progress view read localPath and pro during rendering. setDisplayWidth should already have
     * been called, since map and voice widths, video covers and text limits are all computed from
     * displayWidth or maxWidth, which stay 0 until then.
     */
    public void setMsg(ChatMessageEntity m) {
        UI.logE(TAG,"setMsg-设置消息");
        this.entity = m;
        msg = entity.getMessage();
        String userName = msg.getFromChatUserName();
        localData = SpDaoUtils.getInstance().queryUserInfo(userName);
        updateSendData(entity.getLocalFilePath(), entity.getSendingProgress());
        updateData();
    }

    private void updateSendData(String localFilePath, int progress) {
        this.localPath = localFilePath;
        this.pro = progress;
    }

    public void setItemClickListener(ItemClickListener l) {
        this.mListener = l;
    }

    /**
     * Text bubbles may use 60% of the width and images or maps 50%, each truncated to an int. With
     * a width of 1081, the text limit is 648 (from 648.6) and maxWidth = maxHeight = 540.
     */
    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
        mLeftText.setMaxWidth(Double.valueOf(displayWidth * 0.6).intValue());
        mRightText.setMaxWidth(Double.valueOf(displayWidth * 0.6).intValue());
        maxWidth = maxHeight = Double.valueOf(displayWidth * 0.5).intValue();
    }

    /**
     * Inflates the bubble with attachToRoot true, so this view becomes the layout's parent, then
     * caches every child view that the render methods toggle. The popup menu is inflated without a
     * parent because it is only ever shown inside a PopupWindow. mContext is saved last; Glide,
     * the popups and the voice animation (which casts it to Activity) all use it later.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_bubble, this, true);
        parent = findViewById(R.id.parent);
        //从自
        mLeftLayout = findViewById(R.id.chart_from_container);
        mFromName = findViewById(R.id.tv_from);
        mLeftText = findViewById(R.id.tv_other_content);
        mLeftImg = findViewById(R.id.iv_other_content);
        mLeftHead = findViewById(R.id.chatfrom_icon);
        //到他
        mRightLayout = findViewById(R.id.chart_to_container);
        mRightText = findViewById(R.id.tv_me_content);
        mRightImg = findViewById(R.id.iv_me_content);
        mRightImageBox = findViewById(R.id.rl_me_image_box);
        mLeftVoiceRead = findViewById(R.id.tv_other_voice_read);
        mRightHead = findViewById(R.id.chatto_icon);
        //地图
        mLeftMapBox = findViewById(R.id.rl_other_map_box);
        mRightMapBox = findViewById(R.id.rl_me_map_box);
        mLeftMapText = findViewById(R.id.tv_other_map_text);
        mRightMapText = findViewById(R.id.tv_me_map_text);
        mLeftMap = findViewById(R.id.mv_other_content);
        mRightMap = findViewById(R.id.mv_me_content);
        //语音
        mLeftVoiceLayout = findViewById(R.id.ll_other_voice);
        mLeftVoiceBox = findViewById(R.id.ll_other_voice_box);
        mLeftVoice = findViewById(R.id.iv_other_voice);
        mLeftVoiceSize = findViewById(R.id.tv_other_voice_length);
        mRightVoiceLayout = findViewById(R.id.ll_me_voice);
        mRightVoice = findViewById(R.id.iv_me_voice);
        mRightVoiceSize = findViewById(R.id.tv_me_voice_length);
        mRightTextBox = findViewById(R.id.rl_me_text_box);
        mRightTextIsRead = findViewById(R.id.tv_is_read);
        //视频
        mLeftVideoBox = findViewById(R.id.rl_other_video_box);
        mLeftVideoImg = findViewById(R.id.iv_other_video_content);
        mLeftVideoMemory = findViewById(R.id.tv_other_video_size);
        mLeftVideoTimeSize = findViewById(R.id.tv_other_video_time_size);
        mRightVideoBox = findViewById(R.id.rl_me_video_box);
        mRightVideoImg = findViewById(R.id.iv_me_video_content);
        mRightVideoMemory = findViewById(R.id.tv_me_video_size);
        mRightVideoTimeSize = findViewById(R.id.tv_me_video_time_size);
        textPro = findViewById(R.id.tv_text_process);
        //结果
        resultView = findViewById(R.id.root);
        //机器人
        leftRobotView = findViewById(R.id.other_robot);
        rightRobotView = findViewById(R.id.me_robot);
        // The four menu buttons are wired once here. LongClicked looks up the same instances to
        // decide which ones to show.
        longClickViewLayout = LayoutInflater.from(context).inflate(R.layout.view_chat_long_click,null);
        View copy = longClickViewLayout.findViewById(R.id.tv_copy);
        View draw = longClickViewLayout.findViewById(R.id.tv_withdraw);
        View del = longClickViewLayout.findViewById(R.id.tv_del);
        View trans = longClickViewLayout.findViewById(R.id.tv_trans);

        copy.setOnClickListener(this);
        draw.setOnClickListener(this);
        del.setOnClickListener(this);
        trans.setOnClickListener(this);

        mContext = context;
    }
    /**
     * Chooses the avatar. A sent robot entry uses ChattingAdapter.myRobotImg, or the bundled
     * assistant icon when that is empty. A sent user entry uses Cache.userData's head image or the
     * default URL. A received robot entry uses the other robot's avatar URL, or the bundled icon
     * when there is none. A received user entry uses the contact's head image or the default URL.
     * Branches that set a bundled resource leave url empty so that the final step does not
     * override it.
     */
    private void updateHead(CircleImageView mHead, boolean sent) {
        String url = "";
        if (sent) {
            //自己
            if (entity.isRobot()) {
                if (StringUtil.isEmpty(ChattingAdapter.myRobotImg)) {
                    mHead.setImage(R.mipmap.personal_assistant_icon42);
                } else {
                    mHead.setImage(ChattingAdapter.myRobotImg);
                }
            } else {
                url = (Cache.userData != null) ? Cache.userData.getHeadImg() : "";
                if (StringUtil.isEmpty(url))
                    url = Url.DEFAULT_HEAD_42IMAGE;
            }
        } else {
            //他人
            if (entity.isRobot()) {
                if (Cache.otherRobotInfo != null) {
                    url = Cache.otherRobotInfo.getAvatarUrl();
                    if (StringUtil.isEmpty(url))
                        mHead.setImage(R.mipmap.personal_assistant_icon42);
                } else {
                    mHead.setImage(R.mipmap.personal_assistant_icon42);
                }
            } else {
                if (localData != null) {
                    url = localData.getHeadImg();
                    if (StringUtil.isEmpty(url))
                        url = Url.DEFAULT_HEAD_42IMAGE;
                } else
                    url = Url.DEFAULT_HEAD_42IMAGE;
            }
        }
        // Only a non-empty URL is loaded. This covers every non-robot case (which always ends with
        // at least the default URL) and robot cases where a URL was found.
        if (!StringUtil.isEmpty(url))
            mHead.setImage(url);
        // Only human avatars get a click handler. It reports to onClick with the avatar's id.
        if (!entity.isRobot()) {
            headClicked(mHead);
        }
    }

    /**
     * Renders msg into the boxes. Each branch sets the visibility of every box on its side
     * explicitly, so a second setMsg on the same view leaves nothing from the previous message
     * showing. It returns early when no message is bound.
     */
    private void updateData() {
        if (msg == null)
            return;
        int chatType = msg.getChatType();
        int dataType = msg.getMessageType();
        // One-to-one chats never show a sender name. Other chat types show it when a sender name
        // is present.
        if (chatType == DTConstant.ChatType.SINGLE) {
            mFromName.setVisibility(GONE);
        } else {
            if (!StringUtil.isEmpty(msg.getFromChatUserName())) {
                mFromName.setVisibility(VISIBLE);
                if (localData != null) {
                    String groupId = msg.getToChatUserName();
                    String fromId = msg.getFromChatUserName();
                    String groupNickEntity = "";
                    // The group nickname needs both the group id (the message's recipient) and the
                    // sender id. Otherwise an empty group nick is passed, and UI.setNickName
                    // chooses among remarks, group nick and nickname.
                    if (!StringUtil.isEmpty(groupId) && !StringUtil.isEmpty(fromId)){
                        ContactListEntity e = SpDaoUtils.getInstance().queryMemberByGroupId(groupId, fromId);
                        if(e != null){
                            groupNickEntity = e.getGroupNick();
                        }
                    }
                    String remarks = localData.getRemarks();
                    remarks = localData.getRemarks();
                    String nickname = localData.getNickname();
                    UI.setNickName(mFromName, remarks, groupNickEntity, nickname);
                }
            }
        }
        //机器人
        resultView.setVisibility(GONE);
        leftRobotView.setVisibility(GONE);
        rightRobotView.setVisibility(GONE);
        parent.setVisibility(VISIBLE);

        // For received messages the left container is shown and the right one hidden, and then
        // exactly one left box is made visible according to the message type.
        if (msg.getDirect() == DTConstant.Direct.RECEIVE) {
            mLeftLayout.setVisibility(VISIBLE);
            mRightLayout.setVisibility(GONE);
            updateHead(mLeftHead, false);
            // Received text has each <br/> turned into a newline. Links are rewritten only when
            // StringUtil.isUrl accepts the text; sent text is always rewritten.
            if (dataType == DTConstant.MessageType.TXT) {
                UI.logE(TAG,"文本信息");
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(VISIBLE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);
                //接收消息
                DTTextMessageBody mMsg1 = (DTTextMessageBody) msg.getMessageBody();
                String textMessage = mMsg1.getTxtContent();
                textMessage = paresText(textMessage);
                mLeftText.setText(textMessage);
                if(StringUtil.isUrl(textMessage)){
                    interceptHyperLink(mLeftText);
                }
                // Passing false means the long-press menu for a received message never offers
                // withdraw.
                itemLongClick(mLeftText,false);
            } else if (dataType == DTConstant.MessageType.IMG) {
                mLeftImg.setVisibility(VISIBLE);
                mLeftText.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);
                showImageByUrl(mLeftImg);
                itemLongClick(mLeftImg,false);
            } else if (dataType == DTConstant.MessageType.VOICE) {
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(GONE);
                mLeftVoiceLayout.setVisibility(VISIBLE);
                mLeftVideoBox.setVisibility(GONE);
                mLeftVoiceRead.setVisibility(GONE);

                UI.logE("fsdfgdfgghdf" + msg.getMessageState());
                // The extra voice label is shown only in the DELIVERY state and hidden in every
                // other state.
                if (msg.getMessageState()==DTConstant.MessageState.DELIVERY){
                    mLeftVoiceRead.setVisibility(VISIBLE);
                }else {
                    mLeftVoiceRead.setVisibility(GONE);
                }
                initVoice(mLeftVoiceBox, mLeftVoiceSize);
                itemLongClick(mLeftVoiceBox,false);
            } else if (dataType == DTConstant.MessageType.VIDEO) {
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(GONE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(VISIBLE);
                playVideo(mLeftVideoImg, mLeftVideoBox, mLeftVideoMemory, mLeftVideoTimeSize);
                itemLongClick(mLeftVideoImg,false);
            } else if (dataType == DTConstant.MessageType.LOCATION) {
                mLeftImg.setVisibility(GONE);
                mLeftText.setVisibility(GONE);
                mLeftMapBox.setVisibility(VISIBLE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);
                showMapView(mLeftMapBox, mLeftMap, mLeftMapText);
                itemLongClick(mLeftMapBox,false);
            } else if (dataType == DTConstant.MessageType.DOCUMENT) {
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(GONE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);
            } else if (dataType == DTConstant.MessageType.CMD) {
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(GONE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);
                handleCmdData(leftRobotView);
            } else {
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(VISIBLE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);
            }
        } else {
            // The sent side updates the progress indicator before the boxes, so its mode and value
            // match the message type and state.
            updateHead(mRightHead, true);
            mLeftLayout.setVisibility(GONE);
            mRightLayout.setVisibility(VISIBLE);
            updateProcessAsShow(dataType);
            if (dataType == DTConstant.MessageType.TXT) {
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(VISIBLE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
                //发送消息
                DTTextMessageBody mMsg2 = (DTTextMessageBody) msg.getMessageBody();
                String words = mMsg2.getTxtContent();
                words = paresText(words);
                mRightText.setText(words);
                interceptHyperLink(mRightText);
                // true lets the menu offer withdraw, subject to the time and state checks in
                // LongClicked.
                itemLongClick(mRightText,true);
            } else if (dataType == DTConstant.MessageType.IMG) {
                mRightImageBox.setVisibility(VISIBLE);
                mRightTextBox.setVisibility(GONE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
                showImageByUrl(mRightImg);
                itemLongClick(mRightImg,true);
            } else if (dataType == DTConstant.MessageType.VOICE) {
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(GONE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(VISIBLE);
                mRightVideoBox.setVisibility(GONE);
                initVoice(mRightVoiceLayout, mRightVoiceSize);
                itemLongClick(mRightVoiceLayout,true);
            } else if (dataType == DTConstant.MessageType.VIDEO) {
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(GONE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(VISIBLE);
                playVideo(mRightVideoImg, mRightVideoBox, mRightVideoMemory, mRightVideoTimeSize);
                itemLongClick(mRightVideoImg,true);
            } else if (dataType == DTConstant.MessageType.LOCATION) {
                mRightTextBox.setVisibility(GONE);
                mRightImageBox.setVisibility(GONE);
                mRightMapBox.setVisibility(VISIBLE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
                showMapView(mRightMapBox, mRightMap, mRightMapText);
                itemLongClick(mRightMapBox,true);
            } else if (dataType == DTConstant.MessageType.DOCUMENT) {
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(GONE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
            } else if (dataType == DTConstant.MessageType.CMD) {
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(GONE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
                // The read marker is hidden only for CMD and unknown types here. Other types leave
                // it in whatever state the layout gave it.
                mRightTextIsRead.setVisibility(GONE);
                handleCmdData(rightRobotView);
            } else {
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(VISIBLE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
                mRightTextIsRead.setVisibility(GONE);
            }
        }
        // Runs last so that, for robot entries, it can hide whatever the type branch above just
        // showed.
        updateRobotData(dataType);
    }

    /**
     * Applies only to robot entries. It hides every ordinary box on both sides, picks the robot
     * view by direction and hands it the callback and listener before its content. Text, image,
     * voice and video go to the matching RobotBubbleView setter and CMD goes through
     * handleCmdData. Other types leave the robot view visible but give it no content.
     */
    private void updateRobotData(int msgTy) {
        if(!entity.isRobot())
            return;
        //处理机器人数据
        mRightImageBox.setVisibility(GONE);
        mRightTextBox.setVisibility(GONE);
        mRightMapBox.setVisibility(GONE);
        mRightVoiceLayout.setVisibility(GONE);
        mRightVideoBox.setVisibility(GONE);
        mRightTextIsRead.setVisibility(GONE);

        mLeftImg.setVisibility(GONE);
        mLeftMapBox.setVisibility(GONE);
        mLeftText.setVisibility(GONE);
        mLeftVoiceLayout.setVisibility(GONE);
        mLeftVideoBox.setVisibility(GONE);
        RobotBubbleView robotBubbleView;
        if (msg.getDirect() == DTConstant.Direct.SEND)
            robotBubbleView = rightRobotView;
        else
            robotBubbleView = leftRobotView;
        robotBubbleView.setMenuEnabledCallback(menuEnabledCallback);
        robotBubbleView.setVisibility(VISIBLE);
        robotBubbleView.setItemClickListener(mListener);
        if (msgTy == DTConstant.MessageType.TXT) {
            robotBubbleView.setTextContent(entity);
        } else if (msgTy == DTConstant.MessageType.IMG) {
            robotBubbleView.setImageContent(entity);
        } else if (msgTy == DTConstant.MessageType.VOICE) {
            robotBubbleView.setVoiceContent(entity);
        } else if (msgTy == DTConstant.MessageType.VIDEO) {
            robotBubbleView.setVideoContent(entity);
        } else if (msgTy == DTConstant.MessageType.CMD) {
            handleCmdData(robotBubbleView);
        }
    }

    /**
     * Renders a command message by its integer cmd_type attribute. The default -1, or any
     * unmatched value, goes to setCmdContent on the robot view. A search-result command becomes
     * the card list. A group-robot command is shown as an ordinary text bubble on the side given
     * by the message direction. The robot view is made visible before any early return, so a
     * command that fails to parse leaves an empty robot view on screen.
     */
    private void handleCmdData(RobotBubbleView robotBubbleView) {

        robotBubbleView.setVisibility(VISIBLE);
        robotBubbleView.setItemClickListener(mListener);

        // The body must be a DTCmdMessageBody; this cast is why the method is only reached for CMD
        // messages.
        DTCmdMessageBody cmd = (DTCmdMessageBody) msg.getMessageBody();
        if (cmd == null)
            return;

        int cm = cmd.getIntegerAttribute("cmd_type",-1);
        if(cm == Status.CMD_TYPE.VER_RESULT_MESSAGE){
            // The data attribute holds JSON for a SearchResultBean. An empty string, a null parse
            // result or an empty content list returns without drawing any cards.
            String data = cmd.getStringAttribute("data","");
            if(!StringUtil.isEmpty(data)) {
                PersonalAssistAnswerEntity.SearchResultBean searchResultBean = JsonParse.stringToObject(data, PersonalAssistAnswerEntity.SearchResultBean.class);
                if (searchResultBean == null)
                    return;
                List<ContentEntity> list = searchResultBean.getContent();
                if (list == null || list.size() == 0)
                    return;
                initResult(list);
            }
        }else if(cm == Status.CMD_TYPE.GROUP_ROBOT_RECEIVE){
            if (msg.getDirect() == DTConstant.Direct.RECEIVE) {
                //收到发言的消息
                mLeftImg.setVisibility(GONE);
                mLeftMapBox.setVisibility(GONE);
                mLeftText.setVisibility(VISIBLE);
                mLeftVoiceLayout.setVisibility(GONE);
                mLeftVideoBox.setVisibility(GONE);

                // The text attribute should hold a JSON object with a content key. When the
                // attribute is missing, the default "1" is not a JSON object, so the constructor
                // throws and the bubble is set to an empty string. A missing content key fails the
                // same way.
                String content = "1";
                content = cmd.getStringAttribute("text","1");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    mLeftText.setText(jsonObject.getString("content"));

                } catch (JSONException e) {
                    mLeftText.setText("");
                    e.printStackTrace();
                }
                interceptHyperLink(mLeftText);
                itemLongClick(mLeftText, false);
            }else {
                //自己发送的消息
                mRightImageBox.setVisibility(GONE);
                mRightTextBox.setVisibility(VISIBLE);
                mRightMapBox.setVisibility(GONE);
                mRightVoiceLayout.setVisibility(GONE);
                mRightVideoBox.setVisibility(GONE);
                //发送消息
                String words = "";
                try {
                    // On a parse failure words stays empty, paresText keeps it empty, and the sent
                    // bubble shows no text.
                    words = new JSONObject(cmd.getStringAttribute("text", "1")).getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                words = paresText(words);
                mRightText.setText(words);
                interceptHyperLink(mRightText);
                // Withdraw is not offered for either side of a group-robot command.
                itemLongClick(mRightText, false);
            }

        }else{
            robotBubbleView.setCmdContent(entity);
        }

    }

    /**
     * Adds one result card per list item, each clicking through to its own item. Each card first
     * resets every field to a base visibility, then the module branch shows only the fields it
     * uses.
     */
    private void initResult(final List<ContentEntity> list) {
        // resultView must be a ViewGroup whose last child is the see-more line. Cards are kept in
        // front of it.
        resultView.setVisibility(VISIBLE);
        ViewGroup cards = (ViewGroup) resultView;
        // The cards of an earlier bind are removed; the see-more line stays last.
        cards.removeViews(0, cards.getChildCount() - 1);
        // Each card is inserted at index j, so after the loop the cards are in list order and the
        // see-more line is still last.
        for (int j = 0; j < list.size(); j++) {
            final ContentEntity bean = list.get(j);

            // The card is inflated with attachToRoot false so that addView can place it at a
            // specific index while keeping the parent's layout params.
            final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_chat_bubble_result, cards, false);
            cards.addView(itemView, j);
            CardView cardBox = itemView.findViewById(R.id.box_card);
            CardView card = itemView.findViewById(R.id.card);
            ImageView mIcon = itemView.findViewById(R.id.iv_icon);
            TextView mTitle = itemView.findViewById(R.id.tv_title);
            ImageView mTypeIcon = itemView.findViewById(R.id.iv_title_icon);
            TextView place = itemView.findViewById(R.id.tv_job_place);
            TextView name = itemView.findViewById(R.id.tv_name);
            TextView tag = itemView.findViewById(R.id.tv_tag);
            TextView itemTwoTwo = itemView.findViewById(R.id.tv_two_two);
            TextView itemTwoThree = itemView.findViewById(R.id.tv_two_three);
            TextView itemThreeLineText = itemView.findViewById(R.id.tv_three_line_text);
            TextView price = itemView.findViewById(R.id.tv_price);
            TextView itemThreeTwo = itemView.findViewById(R.id.tv_three_two);
            TextView itemThreeThree = itemView.findViewById(R.id.tv_three_three);
            TextView one = itemView.findViewById(R.id.s_one);
            TextView two = itemView.findViewById(R.id.s_two);
            TextView three = itemView.findViewById(R.id.s_three);
            TextView four = itemView.findViewById(R.id.s_four);
            TextView phone = itemView.findViewById(R.id.tv_phone);
            ViewGroup box = (ViewGroup) itemView.findViewById(R.id.new_house_box);
            ((TextView) resultView.findViewById(R.id.tv_see_more)).setVisibility(GONE);

            // The cast requires box_card to sit in a LinearLayout inside the card layout. The
            // first card gets a 5 dp top margin, the last a 5 dp bottom margin and middle cards a
            // 0 bottom margin. A single card takes only the first branch, so it gets the top
            // margin only.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardBox.getLayoutParams();
            if (j == 0) {
                params.topMargin = UI.dip2px(5);
            } else if (j == list.size() - 1) {
                params.bottomMargin = UI.dip2px(5);
            } else {
                params.bottomMargin = UI.dip2px(0);
            }
            cardBox.setLayoutParams(params);

            // This base state is applied to every card before the module switch. Each case then
            // only needs to show or hide the fields that differ from it.
            String module = bean.getModule();
            mTypeIcon.setVisibility(GONE);
            one.setVisibility(GONE);
            two.setVisibility(GONE);
            three.setVisibility(GONE);
            four.setVisibility(GONE);
            itemTwoThree.setVisibility(GONE);
            itemThreeLineText.setVisibility(GONE);
            place.setVisibility(GONE);
            name.setVisibility(GONE);
            phone.setVisibility(GONE);
            box.setVisibility(GONE);

            price.setVisibility(VISIBLE);
            tag.setVisibility(VISIBLE);
            itemThreeTwo.setVisibility(VISIBLE);
            itemThreeThree.setVisibility(VISIBLE);
            itemTwoTwo.setVisibility(VISIBLE);
            itemTwoTwo.setTextColor(UI.getColor(R.color.tips_color_three));
            itemTwoTwo.setTextSize(14);

            // A card with no module keeps the base state, with no title and no image. Because
            // continue skips the listener at the end of the loop, it also does nothing when
            // clicked.
            if (StringUtil.isEmpty(module))
                continue;
            // An empty thumbnail URL hides the whole image card instead of leaving a blank frame.
            setImage(bean.getThumbnail(), mIcon, card);

            // Modules not named in the switch keep the base layout with only the thumbnail set.
            switch (module) {
                case "house":
                    mTitle.setText(bean.getTitle());
                    three.setVisibility(VISIBLE);
                    int tid = bean.getTypeId();
                    // House cards branch on the type id, 1 to 6. Other ids keep the base layout
                    // with only the title set.
                    if (tid == 1) {
                        tag.setVisibility(GONE);
                        itemTwoTwo.setText(bean.getName());
                        itemThreeTwo.setText(bean.getHouseType());
                        String obj1 = StringUtil.handlePrice(bean.getPrice());
                        price.setText(handleServicePriceStyle(obj1));
                        four.setVisibility(VISIBLE);
                        itemThreeThree.setText(bean.getArea() + "㎡");
                    } else if (tid == 2) {
                        itemTwoTwo.setText(bean.getName());
                        itemThreeTwo.setText(bean.getHouseType());
                        tag.setText(bean.getLabel());
                        // The per_month string wraps the processed price before styling, so the
                        // yuan or wan marker inside it decides where the bold part ends.
                        String obj1 = String.format(UI.getString(R.string.per_month), StringUtil.handlePrice(bean.getPrice()));
                        price.setText(handleServicePriceStyle(obj1));
                        one.setVisibility(VISIBLE);
                        four.setVisibility(VISIBLE);
                        three.setVisibility(VISIBLE);
                        itemThreeThree.setText(bean.getArea() + "㎡");
                    } else if (tid == 3) {
                        itemTwoTwo.setText(bean.getName());
                        itemThreeTwo.setVisibility(GONE);
                        tag.setText(bean.getLabel());
                        String obj1 = "";
                        // An empty label id counts as "1". "0" wraps the price in the
                        // per-square-metre-per-month format unless the price is the interview
                        // string, "1" shows the processed price as is, and any other id leaves the
                        // price empty.
                        String labId = bean.getLabelId();
                        if (StringUtil.isEmpty(labId))
                            labId = "1";
                        if (labId.equals("0")) {
                            obj1 = StringUtil.handlePrice(bean.getPrice());
                            if (!obj1.equals(UI.getString(R.string.interview))) {
                                obj1 = String.format(UI.getString(R.string.per_m_2_month), obj1);
                            }
                        } else if (labId.equals("1")) {
                            obj1 = StringUtil.handlePrice(bean.getPrice());
                        }
                        price.setText(handleServicePriceStyle(obj1));
                        one.setVisibility(VISIBLE);
                        three.setVisibility(VISIBLE);
                        itemThreeThree.setText(bean.getArea() + "㎡");
                    } else if (tid == 4) {
                        itemTwoTwo.setText(bean.getCategory());
                        itemTwoThree.setVisibility(VISIBLE);
                        itemTwoThree.setText(bean.getName());
                        itemThreeTwo.setVisibility(GONE);
                        tag.setText(bean.getLabel());
                        String labId = bean.getLabelId();
                        if (StringUtil.isEmpty(labId))
                            labId = "1";
                        String obj1 = "";
                        // For these types, label ids "0" and "2" get the per_month wrapper and "1"
                        // the plain price. Other ids give an empty price.
                        if (labId.equals("0") || labId.equals("2")) {
                            obj1 = String.format(UI.getString(R.string.per_month), StringUtil.handlePrice(bean.getPrice()));
                        } else if (labId.equals("1")) {
                            obj1 = StringUtil.handlePrice(bean.getPrice());
                        }
                        price.setText(handleServicePriceStyle(obj1));
                        one.setVisibility(VISIBLE);
                        two.setVisibility(VISIBLE);
                        three.setVisibility(VISIBLE);
                        itemThreeThree.setText(bean.getArea() + "㎡");
                    } else if (tid == 5) {
                        itemTwoTwo.setText(bean.getCategory());
                        itemTwoThree.setVisibility(VISIBLE);
                        itemTwoThree.setText(bean.getRegion());
                        itemThreeTwo.setVisibility(GONE);
                        tag.setText(bean.getLabel());
                        String labId = bean.getLabelId();
                        if (StringUtil.isEmpty(labId))
                            labId = "1";
                        String obj1 = "";
                        if (labId.equals("0") || labId.equals("2")) {
                            obj1 = String.format(UI.getString(R.string.per_month), StringUtil.handlePrice(bean.getPrice()));
                        } else if (labId.equals("1")) {
                            obj1 = StringUtil.handlePrice(bean.getPrice());
                        }
                        price.setText(handleServicePriceStyle(obj1));
                        one.setVisibility(VISIBLE);
                        two.setVisibility(VISIBLE);
                        three.setVisibility(VISIBLE);
                        itemThreeThree.setText(bean.getArea() + "㎡");
                    } else if (tid == 6) {
                        mTitle.setText(bean.getName());
                        tag.setText(bean.getLabel());
                        itemTwoTwo.setTextColor(UI.getColor(R.color.tab_text_color));
                        itemTwoTwo.setTextSize(16);
                        String mPrice = StringUtil.handlePrice(bean.getPrice());
                        if(!mPrice.equals(UI.getString(R.string.interview))) {
                            int unit = bean.getUnit();
                            if (unit == 0) {
                                mPrice += "/㎡";
                            }else if(unit == 1){
                                mPrice += "/套";
                            }else if(unit == 2){
                                mPrice += "/月";
                            }else if(unit == 3){
                                mPrice += "/平方米/月";
                            }
                        }
                        itemTwoTwo.setText(handleServicePriceStyle(mPrice));
                        newHouseTag(box, bean.getCategory());
                        itemThreeTwo.setVisibility(GONE);
                        itemThreeThree.setVisibility(GONE);
                        price.setVisibility(GONE);
                        one.setVisibility(VISIBLE);
                        box.setVisibility(VISIBLE);
                    }
                    break;
                case "job":
                    // Job type 2 shows a contact name and phone and hides the price row. Type 1
                    // shows company, monthly pay, job type and work place. Any other type shows
                    // only the name as the title.
                    int id = bean.getTypeId();
                    mTitle.setText(bean.getName());
                    itemThreeThree.setVisibility(GONE);
                    if (id == 2) {
                        name.setText(bean.getContacts());
                        name.setVisibility(VISIBLE);
                        tag.setVisibility(GONE);
                        itemTwoTwo.setVisibility(GONE);
                        price.setVisibility(GONE);
                        itemThreeTwo.setVisibility(GONE);
                        phone.setVisibility(VISIBLE);
                        phone.setText(bean.getContactPhone());
                    }else if(id == 1){
                        tag.setText(bean.getLabel());
                        itemTwoTwo.setText(bean.getCompanyName());
                        // Unlike the house cards, the raw price goes straight into the
                        // x_yuan_monthly format without StringUtil.handlePrice.
                        price.setText(handleServicePriceStyle(String.format(UI.getString(R.string.x_yuan_monthly),bean.getPrice())));
                        itemThreeTwo.setText(bean.getType());
                        one.setVisibility(VISIBLE);
                        three.setVisibility(VISIBLE);
                        place.setVisibility(VISIBLE);
                        place.setText(bean.getWorkPlace());
                    }
                    break;
                case "renovation":
                    mTypeIcon.setVisibility(VISIBLE);
                    mTypeIcon.setImageResource(R.mipmap.sort_service_list_icon_autoff);
                    mTitle.setText(bean.getCompanyName());
                    // Each count is wrapped by StringUtil.toHtmlTextThemeColorStr and the
                    // formatted string is parsed by Html.fromHtml, so only the number is drawn in
                    // the theme colour.
                    String str = StringUtil.toHtmlTextThemeColorStr(String.valueOf(bean.getTheCaseNumber()));
                    itemTwoTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.anli_x), str)));
                    itemTwoThree.setVisibility(VISIBLE);
                    str = StringUtil.toHtmlTextThemeColorStr(String.valueOf(bean.getNumberOfRenderings()));
                    itemTwoThree.setText(Html.fromHtml(String.format(UI.getString(R.string.result_pic_x), str)));
                    str = StringUtil.toHtmlTextThemeColorStr(String.valueOf(bean.getNumberOfDesigners()));
                    itemThreeTwo.setText(Html.fromHtml(String.format(UI.getString(R.string.designer_x), str)));
                    tag.setVisibility(GONE);
                    price.setVisibility(GONE);
                    itemThreeThree.setVisibility(GONE);
                    two.setVisibility(VISIBLE);
                    break;
                case "huodong":
                    mTitle.setText(bean.getTitle());
                    itemTwoTwo.setText(bean.getRegion());
                    itemTwoThree.setVisibility(GONE);
                    tag.setText(bean.getCategory());
                    itemThreeTwo.setVisibility(GONE);
                    price.setText(handleServicePriceStyle(bean.getPrice() + UI.getString(R.string.yuan)));
                    one.setVisibility(VISIBLE);
                    three.setVisibility(VISIBLE);
                    // Both dates are formatted with a "." separator. The end date appears
                    // highlighted in the head_line text, and the full range is shown as begin-end
                    // on its own line.
                    String endTime = DateUtils.getDate(bean.getEndTime(), ".");
                    String beginTime = DateUtils.getDate(bean.getBeginTime(), ".");
                    itemThreeThree.setText(Html.fromHtml(String.format(UI.getString(R.string.head_line), StringUtil.toHtmlTextThemeColorStr(endTime))));
                    itemThreeLineText.setVisibility(VISIBLE);
                    itemThreeLineText.setText(beginTime + "-" + endTime);
                    break;
                case "education":
                    mTitle.setText(bean.getTitle());
                    itemTwoTwo.setText(bean.getRegion());
                    itemTwoThree.setVisibility(GONE);
                    tag.setText(bean.getLabel());
                    itemThreeTwo.setVisibility(GONE);
                    itemThreeThree.setVisibility(GONE);
                    price.setText(handleServicePriceStyle(bean.getPrice() + UI.getString(R.string.yuan)));
                    one.setVisibility(VISIBLE);
                    three.setVisibility(VISIBLE);
                    itemThreeThree.setText(bean.getCompanyName());
                    break;
                case "homemaking":
                    mTitle.setText(bean.getTitle());
                    tag.setVisibility(GONE);
                    itemTwoTwo.setText(bean.getCompanyName());
                    price.setVisibility(GONE);
                    itemThreeTwo.setText(bean.getType());
                    four.setVisibility(VISIBLE);
                    itemThreeThree.setText(bean.getRegion());
                    break;
            }

            // bean is final per iteration, so each card's listener reports its own item, along
            // with the fixed code 205110.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.itemClick(205110, bean);
                }
            });
        }
    }

    /**
     * Turns a space-separated tag string into one chip per piece, for example "a b" gives two
     * chips. Existing chips are removed first, so a repeated bind does not duplicate them. An
     * empty or null string leaves the container as it was.
     */
    private void newHouseTag(ViewGroup container, String tags) {
        if (!StringUtil.isEmpty(tags)) {
            container.setVisibility(VISIBLE);
            container.removeAllViews();
            String[] arr = tags.split(" ");
            TextView tag;
            for (String s : arr) {
                tag = new TextView(mContext);
                tag.setText(s);
                tag.setTextSize(12);
                tag.setTextColor(UI.getColor(R.color.text_36a6ff));
                tag.setBackground(UI.getDrawable(R.drawable.shape_tag_blue_bg));
                tag.setPadding(UI.dip2px(5), UI.dip2px(2), UI.dip2px(5), UI.dip2px(2));
                container.addView(tag);
            }
        }
    }

    /**
     * Bolds the number and shrinks the unit. The wan marker takes precedence over the yuan marker.
     * If the text is 1200 followed by the yuan string, indices 0 to 3 are bold and everything from
     * the marker to the end is drawn at 70% size. Empty text, the interview string, or text with
     * neither marker is returned without spans.
     */
    private SpannableString handleServicePriceStyle(String price) {
        SpannableString mPrice = new SpannableString(price);
        if (StringUtil.isEmpty(price)) return mPrice;
        if (price.equals(UI.getString(R.string.interview)))
            return mPrice;
        int ind1 = price.indexOf(UI.getString(R.string.yuan));
        int ind2 = price.indexOf(UI.getString(R.string.wan));
        if (ind2 == -1) {
            if (ind1 != -1) {
                mPrice.setSpan(new StyleSpan(Typeface.BOLD), 0, ind1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPrice.setSpan(new RelativeSizeSpan(0.7f), ind1, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
            mPrice.setSpan(new StyleSpan(Typeface.BOLD), 0, ind2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPrice.setSpan(new RelativeSizeSpan(0.7f), ind2, price.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return mPrice;
    }

    /**
     * The optional container is hidden for an empty URL and shown otherwise, so a card without a
     * thumbnail takes no space.
     */
    private void setImage(String url, ImageView target, CardView container) {
        if (StringUtil.isEmpty(url)) {
            if (container != null)
                container.setVisibility(GONE);
        } else {
            if (container != null)
                container.setVisibility(VISIBLE);
            Glide.with(mContext).load(url).into(target);
        }
    }

    /**
     * Avatar clicks go to onClick, which reports the sender name with the avatar's id.
     */
    private void headClicked(CircleImageView view) {
        if (view == null)
            return;
        view.setOnClickListener(this);
    }

    /**
     * Replaces http and https URLSpans with CustomUrlSpan over the same range and keeps other
     * spans. It only acts when the TextView already holds Spannable text containing URLSpans;
     * plain text keeps just the movement method. The auto-link mask is cleared before setText, so
     * the TextView does not linkify the text again and add back plain URLSpans.
     */
    private void interceptHyperLink(TextView tv) {
        tv.setMovementMethod(MyLinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            String url;
            for (URLSpan urlSpan : urlSpans) {
                url = urlSpan.getURL();
                if (url.indexOf("http://") == 0 || url.indexOf("https://") == 0) {
                    ssb.removeSpan(urlSpan);
                    CustomUrlSpan customUrlSpan = new CustomUrlSpan(mContext, url);
                    // Start and end are read from the original Spannable. The builder is a copy
                    // with the same positions, so the ranges line up.
                    ssb.setSpan(customUrlSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            tv.setAutoLinkMask(0);
            tv.setText(ssb);
        }
    }

    /**
     * Only the exact form <br/> becomes a newline. Variants such as <br> or <br /> stay as they
     * are.
     */
    private String paresText(String message) {
        return message.replaceAll("<br/>", "\n");
    }

    /**
     * Chat rooms get no long-press menu. Each call attaches a fresh LongClicked, which also
     * replaces the view's touch listener. rec decides whether withdraw may be offered.
     */
    private void itemLongClick(View paret, boolean rec) {
        if(msg.getChatType() == DTConstant.ChatType.CHAT_ROOM)
            return;
        paret.setOnLongClickListener(new LongClicked(paret, rec));
    }

    /**
     * Loads the video cover. A path containing "http:" is turned into a cover URL by
     * StringUtil.getVideoCover; any other path is used as given. The second TextView receives the
     * duration. A positive stored length is formatted directly. Otherwise, if the label is empty
     * or equals the "second" string, the length is fetched through NetUtils and written when the
     * response arrives; that response must be an Integer for the cast to work. The box is then
     * fixed at 104 by 145 dp.
     */
    private void playVideo(ImageView view, final View paret, final TextView... layouts) {
        DTVideoMessageBody body = (DTVideoMessageBody) msg.getMessageBody();
        String url = "";
        if (body.getVideoPath().contains("http:")) {
            url = StringUtil.getVideoCover(body.getVideoPath());
        } else {
            url = body.getVideoPath();
        }
        double[] size = getVideoSize();
        RoundedCorners p = new RoundedCorners(glideRadius);
        RequestOptions options = new RequestOptions();
        // The Glide override uses getVideoSize, a quarter of the display width and 1.75 times that
        // in height, independent of the fixed box size set below.
        options = options.bitmapTransform(p).override((int) size[0], (int) size[1]);
        if (StringUtil.isEmpty(url)) {
            Glide.with(mContext).load(new File(url)).apply(options).into(view);
        } else {
            Glide.with(mContext).load(url).apply(options).into(view);
        }

        if (paret == null)
            return;

        if (layouts[1] != null) {
            if (body.getVideoLength() > 0) {
                layouts[1].setText(DateUtils.stringForTime(body.getVideoLength()));
            } else {
                String old = layouts[1].getText().toString();
                if (old.equals(UI.getString(R.string.second)) || StringUtil.isEmpty(old)) {
                    //获取视频时长
                    NetUtils.getTimeLengthByUrl(body.getVideoPath(), new RequestListener() {
                        @Override
                        public void process(int serr) {

                        }

                        @Override
                        public void response(boolean isSuc, Object res) {
                            int sec = (int) res;
                            layouts[1].setText(DateUtils.stringForTime(sec));
                        }

                        @Override
                        public void failed(Exception e) {

                        }
                    });
                }
            }
        }

        ViewGroup.LayoutParams params = paret.getLayoutParams();
        params.width = UI.dip2px(104);
        params.height = UI.dip2px(145);
        paret.setLayoutParams(params);

        // Tapping is only enabled once the message is neither sending nor failed. The listener
        // receives the video box's id together with the entity.
        if (msg.getMessageState() != DTConstant.MessageState.SENDING && msg.getMessageState() != DTConstant.MessageState.SEND_ERROR) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.itemClick(paret.getId(), entity);
                }
            });
        }
    }

    /**
     * Example: a display width of 1080 gives 270 wide and 472.5 high, floored to 472.
     */
    private double[] getVideoSize() {
        double wi = Double.valueOf(displayWidth) * 0.25;
        double hi = wi * 1.75;
        return new double[]{Math.floor(wi), Math.floor(hi)};
    }

    /**
     * Dismisses the latest long-press popup, if one was ever created.
     */
    public void hideDialog() {
        if (window != null)
            window.dismiss();
    }

    public boolean dialogIsShowing() {
        if (window == null) {
            return false;
        }
        return window.isShowing();
    }

    /**
     * Robot entries never show progress. Text, location, voice and command messages use the
     * circular mode: the stored progress while SENDING, the error view on SEND_ERROR and 100 in
     * every other state. Image and video use the mode with text below, and states other than the
     * three named leave the indicator unchanged. The progress view reports its clicks to itemClick
     * here.
     */
    private void updateProcessAsShow(int dataType) {
        int state = msg.getMessageState();
        if(entity.isRobot()){
            textPro.setVisibility(GONE);
            return;
        }
        if (dataType == DTConstant.MessageType.TXT || dataType == DTConstant.MessageType.LOCATION || dataType == DTConstant.MessageType.VOICE || dataType == DTConstant.MessageType.CMD) {
            textPro.setViewMode("circular");
            if(state == DTConstant.MessageState.SENDING){
                textPro.setProgress(pro);
            }else if(state == DTConstant.MessageState.SENT){
                textPro.setProgress(100);
            }else if(state == DTConstant.MessageState.SEND_ERROR){
                textPro.showError();
            }else{
                textPro.setProgress(100);
            }
        } else {
            if (dataType == DTConstant.MessageType.IMG || dataType == DTConstant.MessageType.VIDEO) {
                textPro.setViewMode("circular_below_text");
                if(state == DTConstant.MessageState.SENDING){
                    textPro.setProgress(pro);
                }else if(state == DTConstant.MessageState.SENT){
                    textPro.setProgress(100);
                }else if(state == DTConstant.MessageState.SEND_ERROR){
                    textPro.showError();
                }
            }
        }
        textPro.setItemClick(ChatBubbleView.this);
    }

    /**
     * Images are always drawn in a 104 dp square, regardless of the image's own dimensions.
     * Tapping is enabled only after sending succeeds, and the listener receives the image view's
     * own id, which differs between the left and right sides.
     */
    private void showImageByUrl(ImageView view) {
        DTImageMessageBody body = (DTImageMessageBody) msg.getMessageBody();
        int[] size = new int[]{UI.dip2px(104), UI.dip2px(104)};
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = size[0];
        params.height = size[1];
        view.setLayoutParams(params);
        initPicasso(body.getImagePath(), size, view);
        if (msg.getMessageState() != DTConstant.MessageState.SENDING && msg.getMessageState() != DTConstant.MessageState.SEND_ERROR) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.itemClick(view.getId(), entity);
                }
            });
        }
    }

    /**
     * A file at localPath takes priority, so an image still being uploaded is drawn from disk.
     * Otherwise a URL containing "http:" is loaded remotely with a fixed query suffix appended,
     * and anything else is treated as a file path. All three routes share the rounded-corner,
     * size-override and center-crop options.
     */
    private void initPicasso(String url, int[] size, ImageView view) {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(glideRadius)).override(size[0], size[1]).centerCrop();

        boolean local = FileUtils.fileIsExist(localPath);
        LogUtil.printLog("fileIsExist:" + local);
        //判断本地图片是否存在，存在则加载
        if (local) {
            Glide.with(mContext).load(new File(localPath)).apply(options).into(view);
        } else {
            if (url.contains("http:")) {
                Glide.with(mContext).load(url + "?imageView2/2/w/200").apply(options).into(view);
            } else {
                Glide.with(mContext).load(new File(url)).apply(options).into(view);
            }
        }
    }

    /**
     * Scales the image's stored dimensions to fit within maxWidth by maxHeight, keeping the aspect
     * ratio; robot entries are forced to the maximum. With a 540 limit, 1080 by 720 exceeds both
     * limits and is wider, so s = 2 and the result is 540 by 360. 1080 by 300 exceeds only in
     * width, giving 540 by 150.
     */
    private int[] setImageSize() {
        DTImageMessageBody mMsg = (DTImageMessageBody) msg.getMessageBody();
        float wi = mMsg.getImageWidth();
        float hei = mMsg.getImageHeight();
        if(entity.isRobot()) {
            wi = maxWidth;
            hei = maxHeight;
        }
        UI.logE("wi="+wi+";hei="+hei);
        if (wi > maxWidth && hei > maxHeight) {
            if (wi > hei) {
                float s = wi / maxWidth;
                wi = maxWidth;
                hei /= s;
            } else {
                float s = hei / maxHeight;
                hei = maxHeight;
                wi /= s;
            }
        } else if (wi > maxWidth && hei < maxHeight) {
            float s = wi / maxWidth;
            wi = maxWidth;
            hei /= s;
        } else if (wi < maxWidth && hei > maxHeight) {
            float s = hei / maxHeight;
            hei = maxHeight;
            wi /= s;
        }

        return new int[]{Math.round(wi), Math.round(hei)};
    }

    /**
     * The map box is maxWidth wide and 70% of that high, so a 540 width gives a height of 378. The
     * static map URL takes the longitude,longitude-then-latitude pair, zoom 17, those pixel sizes,
     * a marker at the same point and the key from Cache.
     */
    private void showMapView(RelativeLayout paret, ImageView mapImg, TextView mapText) {
        DTLocationMessageBody locBody = (DTLocationMessageBody) msg.getMessageBody();
        //设置地图高宽
        ViewGroup.LayoutParams params = paret.getLayoutParams();
        params.height = Double.valueOf(maxWidth * 0.7).intValue();
        params.width = maxWidth;
        paret.setLayoutParams(params);

        mapText.setText(locBody.getLocationAddress());
        //调用高德静态图api
        String location = locBody.getLongitude() + "," + locBody.getLatitude();
        String url = Url.AMAP_STATIC_MAP_URL + "?LOCATION=" + location + "&zoom=17&size=" + params.width + "*" + params.height + "&markers=large,0xff0000,M:" + location + "&key=" + Cache.amap_web_key;
        // Glide.with(mapImg) ties the request to the image view's lifecycle, not to the context.
        Glide.with(mapImg).load(url).into(mapImg);
        // Unlike the image and video handlers, this passes the DTMessage instead of the entity to
        // the listener.
        if (msg.getMessageState() != DTConstant.MessageState.SENDING && msg.getMessageState() != DTConstant.MessageState.SEND_ERROR) {
            paret.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.itemClick(view.getId(), msg);
                }
            });
        }
    }

    /**
     * Limits the displayed duration to 60 seconds and hides the seconds label for robots and for
     * non-positive lengths. The bubble width grows linearly from 20% to 50% of the display width.
     * At a width of 1080, 0 s gives 216, 30 s gives 30 × 5.4 + 216 = 378, and 60 s or more gives
     * 540. A tap notifies the listener, then asks SoundRecordUtil to play or stop this voice path
     * by message id, with this view as the state listener.
     */
    @SuppressLint("SetTextI18n")
    private void initVoice(final View paret, final TextView mSize) {
        mSound = SoundRecordUtil.getInstance(mContext);
        final DTVoiceMessageBody body = (DTVoiceMessageBody) msg.getMessageBody();
        int duration = body.getVoiceLength();
        if (duration >= 60) {
            duration = 60;
            mSize.setVisibility(entity.isRobot() ? INVISIBLE : VISIBLE);
            mSize.setText("60\"");
        } else if (duration > 0) {
            if(entity.isRobot()){
                mSize.setVisibility(INVISIBLE);
            }else {
                mSize.setVisibility(VISIBLE);
                mSize.setText(duration + "\"");
            }
        } else {
            mSize.setVisibility(INVISIBLE);
        }

        ViewGroup.LayoutParams params = paret.getLayoutParams();
        double smallWi = Double.valueOf(displayWidth) * 0.2;
        double bigWi = displayWidth * 0.5;
        params.width = Double.valueOf((duration * ((bigWi - smallWi) / 60) + smallWi)).intValue();
        paret.setLayoutParams(params);
        if (msg.getMessageState() != DTConstant.MessageState.SENDING && msg.getMessageState() != DTConstant.MessageState.SEND_ERROR) {
            paret.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.itemClick(R.id.iv_other_voice, entity);
                    mSound.playOrStop(body.getVoicePath(), msg.getMsgId(), ChatBubbleView.this);
                }
            });
        }
    }

    /**
     * Three frame resources per side, built on first use. The last frame is also the static icon
     * shown when the animation stops.
     */
    private int leftVoiceRes[],rightVoiceRes[];

    /**
     * Called by SoundRecordUtil; forwards the flag to updateVoiceAnim.
     */
    @Override
    public void stateChange(boolean isPlay) {
        updateVoiceAnim(isPlay);
    }

    /**
     * true cancels the frame timer and shows the full static icon. false starts the frame
     * animation. The direction decides which voice icon and colour set is used.
     */
    private void updateVoiceAnim(boolean isPlay) {
        if (isPlay) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (msg.getDirect() == DTConstant.Direct.RECEIVE) {
                mLeftVoice.setImageResource(R.mipmap.chat_icon_audio_black);
            } else {
                mRightVoice.setImageResource(R.mipmap.chat_icon_audio_white);
            }

        } else {
            if (msg.getDirect() == DTConstant.Direct.RECEIVE) {
                if(leftVoiceRes == null) {
                    leftVoiceRes = new int[]{R.mipmap.chat_icon_audio_blackone, R.mipmap.chat_icon_audio_blacktwo, R.mipmap.chat_icon_audio_black};
                }
                updateVoiceBubbleImg(mLeftVoice, leftVoiceRes);
            } else {
                if(rightVoiceRes == null) {
                    rightVoiceRes = new int[]{R.mipmap.chat_icon_audio_whiteone, R.mipmap.chat_icon_audio_whitetwo, R.mipmap.chat_icon_audio_white};
                }
                updateVoiceBubbleImg(mRightVoice, rightVoiceRes);
            }
        }
    }

    /**
     * The Timer runs on its own thread, so each tick posts to the UI thread before touching the
     * ImageView; this requires mContext to be an Activity. The counter lives in a one-element
     * array because the inner classes cannot reassign a local. It cycles through frames 0, 1, 2, 0
     * every 300 ms starting at once.
     */
    private void updateVoiceBubbleImg(final ImageView view, final int[] res) {
        if (res == null)
            return;
        timer = new Timer();
        final int[] t = {0};
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (t[0] == 3)
                            t[0] = 0;
                        view.setImageResource(res[t[0]]);
                        ++t[0];
                    }
                });
            }
        };
        timer.schedule(task, 0, 300);
    }

    /**
     * Handles the popup buttons and both avatars. Each menu action closes the popup afterwards;
     * avatar taps do not touch it.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_copy) {//复制
            try {
                // A non-text body throws on purpose, so that it reaches the same failure toast as
                // any other copy error.
                if (!(msg.getMessageBody() instanceof DTTextMessageBody))
                    throw new DataFormatException("");
                DTTextMessageBody body = (DTTextMessageBody) msg.getMessageBody();
                String content = body.getTxtContent();
                UI.copy(content);
                UI.showToastSafety(UI.getString(R.string.copied_success));
            } catch (Exception e) {
                UI.showToastSafety(UI.getString(R.string.copied_failed));
            }
            hideDialog();

        } else if (id == R.id.tv_del) { //删除消息

            if (mListener != null)
                mListener.itemClick(R.id.tv_del, entity);

            hideDialog();

        } else if (id == R.id.tv_trans) { //转发

            Bundle extra = new Bundle();
            // Forwarding passes the DTMessage itself in a Bundle under the key "info".
            extra.putParcelable("info", msg);
            if (mListener != null)
                mListener.itemClick(R.id.tv_trans, extra);

            hideDialog();

        } else if (id == R.id.tv_withdraw) { //撤回
            // The two-minute window is checked again at tap time because the menu can stay open
            // after the window has passed, even though it was checked when the menu opened.
            if (DateUtils.isWithinTwoMinutes(msg.getTimestamp())) {
                if (mListener != null)
                    mListener.itemClick(R.id.tv_withdraw, entity);
            } else {
                UI.showToastSafety(UI.getString(R.string.can_not_withdraw_message_in_two_minutes));
            }

            hideDialog();
        } else if (id == R.id.chatfrom_icon) {
            if (mListener != null) {
                mListener.itemClick(R.id.chatfrom_icon, msg.getFromChatUserName());
            }
        } else if (id == R.id.chatto_icon) {
            //点击了自己
            if (mListener != null)
                mListener.itemClick(R.id.chatto_icon, msg.getFromChatUserName());
        }
    }

    /**
     * Receives clicks from the progress view. Only its error icon is forwarded, with the entity so
     * the listener knows which message failed.
     */
    @Override
    public void itemClick(int id, Object data) {
        if (id == R.id.iv_error) {
            if (mListener != null)
                mListener.itemClick(R.id.iv_error, entity);
        }
    }

    /**
     * Long-press handler for one content view. A touch listener records where the finger is, so
     * the popup can open at the press point. It notifies menuEnabledCallback when the popup opens
     * and closes.
     */
    private class LongClicked implements OnLongClickListener,PopupWindow.OnDismissListener{

        private boolean isShowWithDraw;
        private View longClickView;
        /**
         * Raw screen x and y plus the y inside the view, from the latest touch event.
         */
        final int raw[] = new int[3];
        View draw,del,trans,copy;

        public LongClicked(View longClickView,boolean isShowWithDraw) {
            this.isShowWithDraw = isShowWithDraw;
            this.longClickView = longClickView;
            // These are the same button instances that initViews wired to onClick. Because the
            // layout is shared, each long press must set all four visibilities again.
            draw = longClickViewLayout.findViewById(R.id.tv_withdraw);
            del = longClickViewLayout.findViewById(R.id.tv_del);
            trans = longClickViewLayout.findViewById(R.id.tv_trans);
            copy = longClickViewLayout.findViewById(R.id.tv_copy);

            longClickView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false leaves the touch unconsumed, so normal click and long-click
                    // detection still runs.
                    raw[0] = (int)motionEvent.getRawX();
                    raw[1] = (int)motionEvent.getRawY();
                    raw[2] = (int)motionEvent.getY();
                    return false;
                }
            });
        }
        /**
         * Withdraw is offered only for sendable sides, within two minutes, in the SENT or READ
         * state, and delete is then hidden. Otherwise delete is hidden while sending or failed.
         * Copy is shown only for text, forward is hidden while sending or failed, and robots never
         * get withdraw. Example: an own text message in the SENT state, sent a minute ago, shows
         * withdraw, copy and forward but not delete.
         */
        @Override
        public boolean onLongClick(View view) {
            if (entity.getMessage().getMessageType() == DTConstant.MessageType.TXT) {
                view.setTag(true); //标记文本消息
            }
            if(isShowWithDraw && DateUtils.isWithinTwoMinutes(msg.getTimestamp()) && (msg.getMessageState() == DTConstant.MessageState.SENT || msg.getMessageState() == DTConstant.MessageState.READ)){
                draw.setVisibility(VISIBLE);
                del.setVisibility(GONE);
            }else {
                draw.setVisibility(GONE);
                if(msg.getMessageState() == DTConstant.MessageState.SEND_ERROR || msg.getMessageState() == DTConstant.MessageState.SENDING)
                    del.setVisibility(GONE);
                else
                    del.setVisibility(VISIBLE);
            }
            if(msg.getMessageType() == DTConstant.MessageType.TXT)
                copy.setVisibility(VISIBLE);
            else
                copy.setVisibility(GONE);
            if(msg.getMessageState() == DTConstant.MessageState.SEND_ERROR ||
                    msg.getMessageState() == DTConstant.MessageState.SENDING)
                trans.setVisibility(GONE);
            else
                trans.setVisibility(VISIBLE);

            if(entity.isRobot())
                draw.setVisibility(GONE);
            // A new popup is built for each press and replaces the window field, so hideDialog
            // always targets the latest one.
            window = new PopWindowView(mContext,longClickViewLayout);
            window.setClickViewSize(longClickView.getWidth(),longClickView.getHeight());
            window.setOnDismissListener(this);
            window.showWindow(getRootView(),raw[0],raw[1],raw[2]);
            // The callback hears about the popup only when at least one entry is visible.
            // Returning true consumes the long press, so no click follows it.
            if((del.getVisibility() == VISIBLE || copy.getVisibility() == VISIBLE || trans.getVisibility() == VISIBLE || draw.getVisibility() == VISIBLE)
                    && menuEnabledCallback != null)
                menuEnabledCallback.menuDisplay(window);
            return true;
        }

        /**
         * Sends null to the callback when the popup closes, marking that no menu is shown.
         */
        @Override
        public void onDismiss() {
            if(menuEnabledCallback != null)
                menuEnabledCallback.menuDisplay(null);
        }
    }

    /**
     * The callback is handed to the robot view during binding, so for robot messages it must be
     * set before setMsg to reach that view.
     */
    public void setMenuEnabledCallback(MenuEnabledCallback callback) {
        menuEnabledCallback = callback;
    }

    /**
     * menuDisplay receives the open popup, or null once it has been dismissed.
     */
    public interface MenuEnabledCallback {
        void menuDisplay(PopWindowView window);
    }
}
