/*
 * Plays a chat video, or a local file passed directly, and offers forward and save on long press.
 * With the "only" extra the given path plays at once and the menu stays off. Otherwise the poster
 * is shown, and initCache plays the file under Path.VIDEO_PATH, then the database path for the
 * message uuid, and if neither exists downloads the video before playing it. The MediaPlayer
 * callbacks hide the progress bar and poster once playback is ready, or hide the bar and report an
 * error.
 */
package com.lorsalia.sp.pages.previewMedia.v;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTVideoMessageBody;
import com.lorsalia.sp.R;
import com.lorsalia.sp.base.BaseActivity;
import com.lorsalia.sp.constants.Path;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.listener.ItemClickListener;
import com.lorsalia.sp.listener.RequestListener;
import com.lorsalia.sp.pages.transmitMsg.v.TransmitMsgActivity;
import com.lorsalia.sp.utils.FileUtils;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.BottomDialogView;

import java.lang.ref.WeakReference;

public class SeeVideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        View.OnLongClickListener, ItemClickListener {
    /**
     * Set at the end of initData only when extras exist, and cleared in onDestroy.
     */
    public static SeeVideoActivity activityInstance;

    /**
     * Static and not cleared on destroy, so currentUrl returns the last chat video's remote path.
     */
    private static DTVideoMessageBody body;
    private Bundle bundle;
    private VideoView mView;
    private ProgressBar bar;
    private ImageView imgBack, poster;
    private BottomDialogView dialogView;
    private View click;
    /**
     * path is the file that play() opens: the given path, the cached file, the database path, or
     * the download result.
     */
    private String path,uuid;
    /**
     * only is true when a plain path was passed and no message body exists. isDowning keeps a
     * second download from starting while one is running.
     */
    private boolean only, isDowning = false;

    public static String currentUrl() {
        if (body == null) return "";
        WeakReference<String> currentUrl = new WeakReference<>(body.getVideoPath());
        return  currentUrl.get();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_see_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        mView = (VideoView) findViewById(R.id.vv);
        bar = (ProgressBar) findViewById(R.id.pb);
        poster = (ImageView) findViewById(R.id.iv_poster);
        dialogView = (BottomDialogView) findViewById(R.id.dialog);
        imgBack = (ImageView) findViewById(R.id.img_back);
        click = findViewById(R.id.ll_click);
        imgBack.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing in onStop closes the player whenever it leaves the screen, including when the
        // forward screen opens, so it never resumes a stopped video.
        finish();
    }

    @Override
    protected void onDestroy() {
        activityInstance = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.bundle = savedInstanceState;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_back: finish(); break;
            default: break;
        }
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        // Without extras nothing plays and no listeners are registered.
        if (bundle == null) return;
        only = bundle.getBoolean("only");
        if (only) {
            path = bundle.getString("path");
            // VideoView prepares asynchronously, so the listeners registered below are in place
            // before its callbacks run.
            play();
        } else {
            body = bundle.getParcelable("info");
            uuid = bundle.getString("uuid");
            // The poster stays visible until onPrepared hides it.
            Glide.with(SeeVideoActivity.this).load(body.getPoster()).into(poster);
            initCache();
        }

        activityInstance = this;
        mView.setOnPreparedListener(this);
        mView.setOnErrorListener(this);
        mView.setOnCompletionListener(this);
        click.setOnLongClickListener(this);
        dialogView.setData("", new String[]{UI.getString(R.string.transmit_to_friend), UI.getString(R.string.save_to_disk)},
                UI.getColor(R.color.text_color), UI.getString(R.string.cancel), UI.getColor(R.color.tips_color));
        dialogView.setOnItemClickListener(this);
    }

    private void initCache() {
        // Example: a video named "clip.mp4" is looked for at VIDEO_PATH + "clip.mp4".
        path = Path.VIDEO_PATH + body.getVideoName();
        if (FileUtils.fileIsExist(path)) {
            play();
        } else {
            // The database path covers a file that was moved. If it is also missing, the video is
            // downloaded and played.
            path = SpDaoUtils.getInstance().queryMsgToDB(uuid).getLocalFilePath();
            if (FileUtils.fileIsExist(path)) {
                play();
            } else {
                cacheFile(true);
            }
        }
    }

    // 当视频资源准备好后回调
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback was already started by play(); this only removes the loading indicators.
        bar.setVisibility(View.GONE);
        poster.setVisibility(View.GONE);
    }

    // 当播放过程中遇到错误时回调。
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        UI.logE("播放失败=" + what + ";mp=" + extra);
        bar.setVisibility(View.GONE);
        UI.showToastSafety("播放失败");
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and onCompletion is not called.
        return true;
    }

    // 当播放完成后会回调
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Releases the player at the end, so the video does not loop, and watching again would
        // need another play().
        mView.stopPlayback();
    }

    @Override
    public boolean onLongClick(View v) {
        // Chat videos only; in "only" mode there is no body to forward or save.
        if (!only) dialogView.show(new int[]{1, 2}, body);
        return true;
    }

    @Override
    public void itemClick(int pos, Object object) {
        // The positions match the ids passed to dialogView.show in onLongClick: 1 forwards the
        // video and 2 saves it.
        if (pos == 1) {
            dialogView.hide();
            // The message carries the current local path, name and length, with its body replaced
            // by the shown video's body.
            DTMessage message = DTMessage.createVideoMessage(path, body.getVideoName(), body.getVideoLength(), "1");
            message.setMessageBody(body);
            Bundle args = new Bundle();
            args.putParcelable("info", message);
            skipActivity(TransmitMsgActivity.class, args);
        } else if (pos == 2) {
            // Saving always downloads again to VIDEO_PATH, even if a copy exists elsewhere.
            cacheFile(false);
        }
    }

    /**
     * isSoonPlay true plays the file once it is downloaded, as initCache needs; false only
     * announces where it was saved.
     */
    private void cacheFile(final boolean isSoonPlay) {
        dialogView.hide();
        // The menu closes before the guard, so extra taps during a download just dismiss it.
        if (isDowning) return;

        isDowning = true;
        bar.setVisibility(View.VISIBLE);
        // This is the same location initCache checks first, so the next opening plays the file
        // without a database lookup.
        final String savePath = Path.VIDEO_PATH + body.getVideoName();
        NetConnection.downLoadFile(body.getVideoPath(), savePath,
                new RequestListener() {
                    @Override
                    public void response(boolean isOk, Object res) {
                        try {
                            // res is taken as the saved file path. A failed cast is caught below,
                            // so isDowning is still cleared.
                            path = (String) res;
                            if (!isSoonPlay) {
                                UI.showToastSafety("视频已保存至:" + path);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bar.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Plays on the UI thread with the downloaded path, then
                                        // hides the bar.
                                        play();
                                        bar.setVisibility(View.GONE);
                                    }
                                });
                            }

                            //更新消息文件地址
                            if (!StringUtil.isEmpty(uuid)) {
                                // Recording the path lets the database step of initCache find the
                                // file later.
                                SpDaoUtils.getInstance().updateMsgFilePath(uuid, path);
                            }
                        } catch (Exception e) {
                            UI.logE("播放失败=" + e.toString());
                        }

                        // Reset after both success and a caught exception, which allows another
                        // download.
                        isDowning = false;
                    }

                    @Override
                    public void process(int pro) {
                    }

                    @Override
                    public void failed(Exception e) {
                        // On failure the guard and bar are reset and the exception message is
                        // shown.
                        isDowning = false;
                        bar.setVisibility(View.GONE);
                        UI.showToastSafety(e.getMessage());
                    }
                });
    }

    private void play() {
        // VideoView begins playing once the path has been prepared; onPrepared then hides the
        // poster.
        mView.setVideoPath(path);
        mView.requestFocus();
        mView.start();
    }
}
