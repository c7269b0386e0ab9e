/*
 * A compound view that shows one reply built from optional parts: a tip line, text, an image
 * thumbnail, a voice clip and a video poster. Callers fill it through the content setters. Each
 * setter shows its part for a non-empty value and hides it otherwise, and stores the URL that
 * later clicks hand to OnItemClick. Image and poster bitmaps arrive through GlideUtil callbacks
 * and clip durations through NetUtils. Voice playback goes through a shared SoundRecordUtil, whose
 * state callbacks drive isVoiceStop, the icon's selected state and the frame animation.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.listener.ImageLoaderCallback;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.utils.DateUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;

public class RespondLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "RespondLayout";

    private Context context;

    public LinearLayout respond_text_container;

    public TextView respond_tip;  // 回复提示
    public TextView respond_text;  // 回复内容对应的文字

    public ImageView respond_img;

    public RelativeLayout respond_voice_container;  // 回复语音外层布局
    public RelativeLayout respond_video_container;  // 回复视频外层布局

    public ImageView respond_voice_icon;  // 回复语音工具
    public ImageView respond_video_icon;  // 回复视频工具

    // 回复语音的动画
    public ImageView respond_voice;
    // 动画资源
    private AnimationDrawable respondVoiceDrawable;

    private SoundRecordUtil soundRecordUtil;
    /**
     * True means no playback is known to be running; it starts true, changes only inside
     * playOrStop state callbacks, and makes stopVoice return early while it is true.
     */
    private boolean isVoiceStop = true;

    public ImageView respond_video_poster;  // 回复视频后面的图片

    private TextView voiceLength;
    private TextView videoLength;

    /**
     * Also set by setOnItemClick; voice, video and image clicks are dropped while it is null.
     */
    public OnItemClick onItemClick;

    /**
     * Kept from the last non-empty setter call and not cleared by clearContent or by an empty
     * value, so a hidden part keeps its old URL; the image URL is stored without the size suffix,
     * so onImageClick receives the plain address.
     */
    private String voiceUrl;
    private String videoUrl;
    private String imgUrl;

    public RespondLayout(Context context) {
        super(context);
        initView(context);
    }

    public RespondLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {

        this.context = context;

        // Inflated with attachToRoot false so the XML root gets layout params built for this
        // LinearLayout, then added once by addView at the end of initView.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_respond,this,false);

        this.respond_text_container = view.findViewById(R.id.respond_text_container);
        this.respond_tip = view.findViewById(R.id.respond_tip);
        this.respond_text = view.findViewById(R.id.respond_text);

        this.respond_img = view.findViewById(R.id.respond_img);

        this.respond_voice_container = view.findViewById(R.id.respond_voice_container);
        this.respond_video_container = view.findViewById(R.id.respond_video_container);

        this.respond_voice_icon = view.findViewById(R.id.respond_voice_icon);

        this.respond_voice = view.findViewById(R.id.respond_voice);
        // The cast requires the respond_voice image's drawable to be an AnimationDrawable (or
        // null); respondVoiceAnimation later starts and stops this same instance.
        this.respondVoiceDrawable = (AnimationDrawable) respond_voice.getDrawable();

        this.respond_video_icon = view.findViewById(R.id.respond_video_icon);
        this.respond_video_poster = view.findViewById(R.id.respond_video_poster);

        this.voiceLength = view.findViewById(R.id.voice_length);
        this.videoLength = view.findViewById(R.id.video_length);

        // Only these three views get this listener, and onClick tells them apart by id.
        this.respond_img.setOnClickListener(this);
        this.respond_voice_icon.setOnClickListener(this);
        this.respond_video_icon.setOnClickListener(this);

        addView(view);

    }

    public void setRobotName(String name){
        if (this.respond_tip == null){
            return;
        }
        if (StringUtil.isEmpty(name)){
            this.respond_tip.setVisibility(View.GONE);
        }else {
            this.respond_tip.setVisibility(View.VISIBLE);
            // The resource string is a format pattern whose placeholder receives the name; an
            // empty or null name hides the tip instead.
            this.respond_tip.setText(String.format(UI.getString(R.string.x_personal_assistant_response), name));
        }
    }

    public void setRespondTextbackground(Drawable drawable){
        this.respond_text_container.setBackground(drawable);
    }

    public void setRespondText(String text){
        if (this.respond_text == null){
            return;
        }
        if (!StringUtil.isEmpty(text)){
            this.respond_text_container.setVisibility(View.VISIBLE);
            this.respond_text.setText(text);
        }else {
            this.respond_text_container.setVisibility(View.GONE);
        }
    }

    /**
     * Width and height go straight into the image's layout params, so they are pixel values or
     * LayoutParams constants such as MATCH_PARENT.
     */
    public void setRespondImgHeight(int w, int h){
        ViewGroup.LayoutParams params = this.respond_img.getLayoutParams();
        params.height = h;
        params.width = w;
        this.respond_img.setLayoutParams(params);
    }

    public void setRespondImg(String url) {
        if (this.respond_img == null) {
            return;
        }
        if (null != url && !url.equals("")) {
            this.respond_img.setVisibility(View.VISIBLE);
            // The request URL is the original plus a square size query; for example, if dip2px(75)
            // returns 150, the suffix is ?imageView2/1/w/150/h/150.
            setImg(url + getImgSize(UI.dip2px(75)), respond_img);
            this.imgUrl = url;
        } else {
            this.respond_img.setVisibility(View.GONE);
        }
    }

    private String getImgSize(int d){
        return "?imageView2/1/w/" + d + "/h/" + d;
    }

    /**
     * Looks up the media duration asynchronously and writes it into tv when the response arrives;
     * an Integer result is formatted by DateUtils.stringForTime, any other data shows 00:00, and
     * failures and progress are ignored, so on failure the label keeps its previous text.
     */
    private void setLength(String url, final TextView tv){
        NetUtils.getTimeLengthByUrl(url, new RequestListener() {
            @Override
            public void failed(Exception e) { }
            @Override
            public void process(int percent) { }
            @Override
            public void response(boolean success, Object data) {
                if (data instanceof Integer){
                    tv.setText(DateUtils.stringForTime((Integer) data));
                }else {
                    tv.setText("00:00");
                }
            }
        });
    }

    /**
     * Hides the text, video, image and voice parts but not the robot tip, and leaves the stored
     * URLs and the listener in place.
     */
    public void clearContent(){
        this.respond_text_container.setVisibility(View.GONE);
        this.respond_video_container.setVisibility(View.GONE);
        this.respond_img.setVisibility(View.GONE);
        this.respond_voice_container.setVisibility(View.GONE);
    }

    public void setRespondVideoHeight(int w, int h){
        ViewGroup.LayoutParams lp = this.respond_video_container.getLayoutParams();
        lp.height = h;
        lp.width = w;
        this.respond_video_container.setLayoutParams(lp);
    }

    public void setRespondVideoBackground(Drawable drawable){
        this.respond_video_poster.setBackground(drawable);
    }

    public void setRespondVideo(String url){
        if (this.respond_video_container == null){
            return;
        }
        if (null != url && !url.equals("")){
            this.respond_video_container.setVisibility(View.VISIBLE);
            this.videoUrl = url;
            // The poster is loaded from the video URL with a fixed query suffix appended, while
            // videoUrl itself stays unchanged for onVideoClick and the duration lookup.
            setImg(this.videoUrl + "?vframe/jpg/offset/1", this.respond_video_poster);
            setLength(this.videoUrl, this.videoLength);
        }else {
            this.respond_video_container.setVisibility(View.GONE);
        }
    }

    /**
     * The same drawable serves as placeholder and error image; in the callback the bitmap is
     * scaled to a 75 dp square and its corners are rounded by 5 dp, and if either step yields null
     * the view is left as it was.
     */
    private void setImg(String url,final ImageView view){
        GlideUtil.getInstance().glideLoad(url, R.drawable.error_default_img, R.drawable.error_default_img, new ImageLoaderCallback() {
            @Override
            public void bitmap(Bitmap bitmap) {
                Bitmap bit = UI.resizeBitmap(bitmap,UI.dip2px(75),UI.dip2px(75));
                if (null != bit){
                    bit = UI.getRoundedCornerBitmap(bit,UI.dip2px(5));
                    if (bit != null){
                        view.setImageBitmap(bit);
                    }
                }
            }
        });
    }

    public void setRespondVoiceBackground(Drawable drawable){
        this.respond_voice.setBackground(drawable);
    }

    public void setRespondVoice(String url){
        if (this.respond_voice_container == null){
            return;
        }
        if (null != url && !url.equals("")){
            this.respond_voice_container.setVisibility(View.VISIBLE);
            this.voiceUrl = url;
            // The player is fetched lazily here and again in onClick, so whichever runs first
            // creates it.
            if (null == this.soundRecordUtil){
                this.soundRecordUtil = SoundRecordUtil.getInstance(context);
            }
            setLength(this.voiceUrl, this.voiceLength);
        }else {
            this.respond_voice_container.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when a voice URL and player exist and the last reported state was playing; it
     * passes the URL to playOrStop, and its callback updates the state only while onItemClick is
     * set.
     */
    public void stopVoice(){
        if (null == this.voiceUrl || null == this.soundRecordUtil || isVoiceStop){
            return;
        }
        this.soundRecordUtil.playOrStop(this.voiceUrl, TAG, new SoundRecordUtil.OnAudioStateChangeListener() {
            @Override
            public void stateChange(boolean isStop) {
                if (null != RespondLayout.this.respond_voice_icon && null != RespondLayout.this.onItemClick){
                    isVoiceStop = isStop;
                    RespondLayout.this.respond_voice_icon.setSelected(!isStop);
                    respondVoiceAnimation(isStop);
                }
            }
        });
    }

    public interface OnItemClick{
        void onImageClick(String url);
        void onVideoClick(String url);
        void onVoiceClick();
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    @Override
    public void onClick(View v) {

        int i = v.getId();
        // A voice click needs both a stored voice URL and a listener; every later state change
        // from playOrStop, not only the first, also calls onVoiceClick.
        if (i ==  R.id.respond_voice_icon && null != this.voiceUrl && null != this.onItemClick){
            if (null == this.soundRecordUtil){
                this.soundRecordUtil = SoundRecordUtil.getInstance(context);
            }

            this.soundRecordUtil.playOrStop(this.voiceUrl, TAG, new SoundRecordUtil.OnAudioStateChangeListener() {
                @Override
                public void stateChange(boolean isStop) {
                    if (null != RespondLayout.this.respond_voice_icon){
                        isVoiceStop = isStop;
                        // The icon is selected while playing, that is, when isStop is false.
                        RespondLayout.this.respond_voice_icon.setSelected(!isStop);
                        respondVoiceAnimation(isStop);
                        RespondLayout.this.onItemClick.onVoiceClick();
                    }
                }
            });
        }

        // Video and image clicks only forward the stored URL; what happens next is left to the
        // listener.
        if (i ==  R.id.respond_video_icon && null != this.videoUrl && null != this.onItemClick){
            this.onItemClick.onVideoClick(this.videoUrl);
        }

        if (i ==  R.id.respond_img && null != this.imgUrl && null != this.onItemClick){
            this.onItemClick.onImageClick(this.imgUrl);
        }

    }

    /**
     * Stops the frame animation when playback has stopped and starts it otherwise; does nothing if
     * the voice image had no drawable.
     */
    private void respondVoiceAnimation(boolean isStop){
        if (null != respondVoiceDrawable){
            if (isStop){
                respondVoiceDrawable.stop();
            }else {
                respondVoiceDrawable.start();
            }
        }
    }

}
