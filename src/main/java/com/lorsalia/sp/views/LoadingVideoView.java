/*
 * Wraps a VideoView with a poster image, a loading spinner and a play button, and keeps a local
 * cache of remote videos. setVideoUrl starts a download of an http(s) video into the cache, loads
 * the poster and picks the cached file if it exists, or the URL otherwise. play() switches to the
 * cached file if it appeared since and starts playback. It also starts a 500 ms poll: an unchanged
 * position shows the spinner, while a moving one hides the spinner and poster and calls startPlay.
 * Completion or stop() restores the button and poster, ends the poll and calls stopPlay; detach
 * and reattach stop and resume the poll.
 */
package com.lorsalia.sp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.GlideUtil;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.UI;

import java.util.HashMap;

/**
 * 视频加载播放进度
 */

public class LoadingVideoView extends RelativeLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, MediaPlayer.OnErrorListener {
    private static final int UPDATE_UI = 1;
    /**
     * 视频播放器
     */
    private VideoView videoView;
    /**
     * 视频预览图片
     */
    private ImageView posterView;
    /**
     * 视频播放进度图
     */
    private ProgressBar progressBar;

    /**
     * 播放按钮视图
     */
    private ImageView playView;
    private Context mContext;

    private OnPlayStatusListener playStatusListener;
    /**
     * Position from the previous poll tick; an equal reading means playback is stalled.
     */
    private int oldProgress = 0;

    /**
     * 自动播放
     */
    private boolean autoPlay = false;
    /**
     * 视频缓存到本地
     */
    private boolean cacheToLocal = true;
    /**
     * 视频缓存列表
     */
    private HashMap<String, String> map;
    /**
     * 当前已设置给播放器的视频地址
     */
    private String currentPath;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_UI) {

                if(videoView!=null&&videoView.isPlaying()){
                    int currentProgress = videoView.getCurrentPosition();
                    if (oldProgress == currentProgress) {
                        showView(progressBar);
                    } else {
                        if (playStatusListener != null) {
                            playStatusListener.startPlay(LoadingVideoView.this);
                        }
                        goneView(progressBar, posterView);
                    }
                    oldProgress = currentProgress;
                }

                mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
            }

        }

    };

    /**
     * Only the two-argument constructor inflates the layout, reads attributes and runs init; with
     * the others, the child-view fields and map stay null.
     */
    public LoadingVideoView(Context context) {
        super(context);
    }

    public LoadingVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_my_video, this, true);
        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.pro_loading);
        posterView = (ImageView) findViewById(R.id.iv_poster);
        playView = (ImageView) findViewById(R.id.img_play);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingVideoView);
        autoPlay = typedArray.getBoolean(0, false);
        typedArray.recycle();

        // Runs after the findViewById calls because goneView needs progressBar and playView.
        init(context);
    }

    public OnPlayStatusListener getPlayStatusListener() {
        return playStatusListener;
    }

    public void setPlayStatusListener(OnPlayStatusListener playStatusListener) {
        this.playStatusListener = playStatusListener;
    }

    /**
     * 初始化
     *
     * @param context
     */
    private void init(Context context) {
        mContext = context;
        map = new HashMap<>();
        setBackgroundColor(UI.getColor(R.color.black));
        goneView(progressBar, playView);
    }

    /**
     * 开启自动播放
     */
    public void autoPlay() {
        // Does not start playback; the flag takes effect at the next setVideoUrl or onPrepared.
        autoPlay = true;
        goneView(playView);
    }

    /**
     * 是否缓存到本地
     *
     * @param boo
     */
    public void cacheToLocal(boolean boo) {
        cacheToLocal = boo;
    }

    /**
     * 设置播放视频
     *
     * @param videoUrl 视频地址
     */
    public void setVideoUrl(String videoUrl, String posterUrl) {
        //视频缓存到本地
        saveVideo(videoUrl);

        //视频预览图片
        GlideUtil.getInstance().glideLoad(posterUrl, posterView, R.mipmap.default_error);

        //设置播放工具条
        MediaController mediaController = new MediaController(mContext);
        videoView.setMediaController(mediaController);

        //本地视频地址
        String videoPath = map.get(videoUrl);

        //如果本地缓存视频存在，加载本地视频
        if (FileUtils.fileIsExist(videoPath)) {
           // The cache is used only if the file already exists, which is the case when an earlier
           // call downloaded it. Otherwise the URL streams, and play() may switch to the file
           // later. For a non-http URL the lookup is null.
           videoView.setVideoPath(videoPath);
           currentPath = videoPath;
        } else {
            videoView.setVideoPath(videoUrl);
            currentPath = videoUrl;
        }
        // The tag keeps the original URL as the key that play() uses to find the cache path.
        videoView.setTag(videoUrl);

        mediaController.setMediaPlayer(videoView);
        videoView.requestFocus();

        //播放完成监听
        videoView.setOnCompletionListener(this);

        //播放准备完成
        videoView.setOnPreparedListener(this);

        //播放异常
        videoView.setOnErrorListener(this);

        //是否自动播放
        if (autoPlay) {
            // With autoPlay, play() runs here and again from onPrepared 100 ms after preparation.
            play();
        } else {
            showView(playView);
        }
        playView.setOnClickListener(this);
    }

    /**
     * 将缓存视频缓存到本地
     *
     * @param videoUrl 视频url地址
     */
    private void saveVideo(final String videoUrl) {

        // With caching off, no map entry is made, so play() never switches away from currentPath.
        if(!cacheToLocal){
            return;
        }

        //视频是否为本地视频,本地视频不缓存
        if (!videoUrl.startsWith("http://")&&!videoUrl.startsWith("https://")) {

            return;
        }

        // The entry is stored before any download exists, so play() checks for the file itself.
        map.put(videoUrl, getLocalVideoByUrl(videoUrl));

        //本地视频文件是否存在
        String fileUrl = map.get(videoUrl);
        if (FileUtils.fileIsExist(fileUrl)) {

            return;
        }

        // Runs only when no cached file exists; play() later looks for the file at the same path.
        NetConnection.downLoadFile(videoUrl,fileUrl,null);
    }

    /**
     * 根据服务端视频地址生成本地存储地址
     *
     * @param url 服务视频url地址
     * @return 视频在本地保存路径地址
     */
    private String getLocalVideoByUrl(String url) {

        //服务端视频名称
        String videoName = url.substring(url.lastIndexOf("/") + 1);

        //视频存储文件
        String videoPath = Path.VIDEO_PATH + videoName;

        UI.logE("视频文件=" + videoPath);

        return videoPath;
    }

    /**
     * 视频播放
     */
    public void play() {

        // A null tag becomes "null" and misses the map. When the cached file exists and is not
        // already loaded, setVideoPath reloads from it, so playback starts from the beginning.
        String url = map.get(String.valueOf(videoView.getTag()));

        if (FileUtils.fileIsExist(url) && !url.equals(currentPath)) {

            videoView.setVideoPath(url);
            currentPath = url;
            videoView.requestFocus();
        }

        videoView.start();

        goneView(playView, posterView);
        // The spinner stays visible until a poll tick sees the position move.
        showView(progressBar);

        mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
    }

    /**
     * 停止播放
     */
    public void stop() {
        videoView.stopPlayback();
        // Reuses onCompletion with a null player to restore the poster and button, call stopPlay
        // and end the poll.
        onCompletion(null);
    }

    /**
     * 显示视图
     *
     * @param views
     */
    private void showView(View... views) {

        for (View view : views) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏视图
     *
     * @param views
     */
    private void goneView(View... views) {

        for (View view : views) {
            view.setVisibility(GONE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {
        // Preparation rewinds to the start; auto-play then calls play() after a 100 ms delay.
        videoView.seekTo(0);
        UI.logE("播放准备完成");
        goneView(progressBar);
        UI.postDelayed(new Runnable() {
            @Override
            public void run() {

                //播放准备完成并且是自动播放则开始播放
                if (autoPlay) {
                    play();
                }
            }
        }, 100);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showView(playView, posterView);
        if (playStatusListener != null) {
            playStatusListener.stopPlay();
        }
        mHandler.removeMessages(UPDATE_UI);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (videoView != null && videoView.isPlaying()) {
            // Removing first keeps a single poll chain when one is still queued.
            mHandler.removeMessages(UPDATE_UI);
            mHandler.sendEmptyMessageDelayed(UPDATE_UI, 500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing before super stops poll ticks from running against a detached view.
        mHandler.removeMessages(UPDATE_UI);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_play) {
            // With autoPlay on, taps on the play button are ignored.
            if (!autoPlay) {
                play();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        UI.logE("播放异常=" + what);
        // Returning false leaves the error to VideoView's default handling, which ends by calling
        // the completion listener, so onCompletion restores the play button.
        return false;
    }

    /**
     * 播放状态监听
     */
    public interface OnPlayStatusListener {
        /**
         * 开始播放
         * @param loadingVideoView
         */
        void startPlay(LoadingVideoView loadingVideoView);

        /**
         * 结束播放
         */
        void stopPlay();
    }
}
