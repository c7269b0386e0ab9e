/*
 * Holds one shared recorder and one shared player for voice messages. A recording starts with
 * startRecording, which makes a new timestamped file under Path.AUDIO_PATH, configures a
 * MediaRecorder and starts a Timer that samples amplitude and elapsed time every 200 ms. It ends
 * with stopRecording, which cancels the timer, releases the recorder and passes the file path to
 * the record listener. Playback goes through playOrStop, which pauses or resumes on a repeat call
 * with the same url and uuid and otherwise prepares the url asynchronously; stopPlay or completion
 * ends it, and a new clip resets the player used by the previous one.
 */
package com.lorsalia.sp.utils;

import android.Manifest;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.priviren.aimcore.utils.LogUtil;
import com.lorsalia.sp.constants.Path;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 录音与语音播放工具类
 */

public class SoundRecordUtil {

    /**
     * Full path of the current or last recording, rebuilt by setFileNameAndPath on each
     * startRecording.
     */
    private String mFilePath;
    /**
     * The url last handed to the player in createPlayer.
     */
    private String currentFileName;
    private String mFileName;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private SoundRecordUtil(Context context){
        this.context = context;
    }
    private static volatile SoundRecordUtil mSound;
    private Context context;
    private static WeakReference<Context> weak;

    /**
     * Single instance. Only the first caller's application context is kept in the instance; weak is replaced
     * on every call and is used for the permission prompt.
     */
    public static SoundRecordUtil getInstance(Context context) {
        weak = new WeakReference<>(context);
        if (mSound == null) {
            synchronized (SoundRecordUtil.class) {
                // If the reference is empty because a null context was passed, no instance is made
                // and null is returned until a later call supplies a context.
                if (mSound == null && weak.get() != null) {
                    mSound = new SoundRecordUtil(weak.get().getApplicationContext());
                }
            }
        }
        return mSound;
    }


    /**
     * Set true by setVolume once a sample exceeds 1000, and reset to false only when a recording
     * timer starts.
     */
    private boolean isSpeak = false;
    private boolean isRecording = false;

    private int volume;//音量测试值
    /**
     * lastUrl and lastUUid identify the clip the player holds; both must match for playOrStop to
     * toggle instead of reloading.
     */
    private String lastUrl = "";
    private String lastUUid = "";

    public int getVolume() {
        return volume;
    }

    //录音时间
    private long mStartingTimeMillis;
    private long mElapsedMillis;
    /**
     * Listener of the clip that most recently finished preparing; stopPlay notifies it.
     */
    private OnAudioStateChangeListener lastListener;

    public int getmElapsedMillis() {
        // Converts to whole seconds; the long division truncates before rounding, so 2999 ms gives
        // 2.
        return Math.round(mElapsedMillis / 1000);
    }

    /**
     * 声音录制更改监听
     */

    public interface OnRecordStateChangeListener {
        /**
         * 开始录音
         */
        void startFileRecord();

        /**
         * 结束录音
         *
         * @param path 声音路径
         */
        void stopFileRecord(String path);

    }

    /**
     * 播放状态改变监听
     */

    public interface OnAudioStateChangeListener {
        void stateChange(boolean isStopped);
    }

    //录音状态监听
    private OnRecordStateChangeListener recordStateChangeListener;

    /**
     * 设置录音变化监听
     */
    public void setOnRecordStateChangeListener(OnRecordStateChangeListener listener) {
        // The weak reference is read at once while the caller still holds the listener, so it is
        // null only for a null argument. A null argument leaves the previous listener in place;
        // otherwise a strong reference is stored.
        WeakReference reference = new WeakReference(listener);
        if (reference.get() == null) {
            return;
        }
        this.recordStateChangeListener = (OnRecordStateChangeListener) reference.get();
    }

    //正在讲话
    public boolean isSpeak() {
        return isSpeak;
    }

    /**
     * 录音音频文件路径
     */
    public String getmFilePath() {
        return mFilePath;
    }

    //设置音量
    private void setVolume(int mV) {
        // Maps a max-amplitude sample to a level from 0 to 13: 500-wide steps from 1000 to 5000,
        // then one step up to 10000, then 1000-wide steps up to 13000. For example, 1800 gives
        // level 2 and marks speech, while 800 gives level 0 and leaves isSpeak as it was.
        if (mV <= 1000) {
            volume = 0;
        } else if (mV <= 1500) {
            isSpeak = true;
            volume = 1;
        } else if (mV <= 2000) {
            volume = 2;
            isSpeak = true;
        } else if ((mV <= 2500)) {
            volume = 3;
            isSpeak = true;
        } else if ((mV <= 3000)) {
            volume = 4;
            isSpeak = true;
        } else if ((mV <= 3500)) {
            volume = 5;
            isSpeak = true;
        } else if ((mV <= 4000)) {
            volume = 6;
            isSpeak = true;
        } else if ((mV <= 4500)) {
            volume = 7;
            isSpeak = true;
        } else if ((mV <= 5000)) {
            volume = 8;
            isSpeak = true;
        } else if ((mV <= 10000)) {
            volume = 9;
            isSpeak = true;
        } else if ((mV <= 11000)) {
            volume = 10;
            isSpeak = true;
        } else if ((mV <= 12000)) {
            volume = 11;
            isSpeak = true;
        } else if ((mV <= 13000)) {
            volume = 12;
            isSpeak = true;
        } else {
            isSpeak = true;
            volume = 13;
        }
    }

    public String getCurrentFileName() {
        return currentFileName;
    }

    private enum VOICE_STATUS{NOMAL,PLAY,PAUSE}

    private VOICE_STATUS voiceCurrentStatus=VOICE_STATUS.NOMAL;

    /**
     * 开始播放或者停止播放状态
     *
     * @param url url地址
     */
    public void playOrStop(String url, String uuid, OnAudioStateChangeListener listener) {
        LogUtil.printLog("playOrStop-url:" + url);
        if (StringUtil.isEmpty(url)) {
            return;
        }

        LogUtil.printLog("1");

        // A toggle needs the same url, the same uuid and a live player; once completion has
        // released the player, even the same clip is prepared again from scratch.
        if (lastUrl.equals(url) && lastUUid.equals(uuid) && mPlayer != null) {
            LogUtil.printLog("音频播放："+voiceCurrentStatus);
            switch (voiceCurrentStatus){
                case NOMAL:
                    break;
                case PAUSE:
                    // 继续播放
                    LogUtil.printLog("播放");
                    mPlayer.start();
                    voiceCurrentStatus=VOICE_STATUS.PLAY;
                    if (listener != null) {
                        listener.stateChange(false);
                    }
                    break;
                case PLAY:
                    // 暂停
                    LogUtil.printLog("暂停");
                    mPlayer.pause();
                    voiceCurrentStatus=VOICE_STATUS.PAUSE;
                    if (listener != null) {
                        listener.stateChange(true);
                    }
                    break;
            }
        } else {
            createPlayer(url, uuid, listener);
        }
    }

    /**
     * The parameters shadow the fields of the same name and are copied into them first, so the
     * clip counts as current before preparation succeeds; the IOException path clears lastUrl
     * again.
     */
    private void createPlayer(final String lastUrl, final String lastUUid,final OnAudioStateChangeListener listener) {
        LogUtil.printLog("2-创建音频");
        this.lastUrl = lastUrl;
        this.lastUUid = lastUUid;

        // A player released on completion is null and is rebuilt here; an existing one is reused
        // after reset().
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        LogUtil.printLog("3");
        if (StringUtil.isEmpty(lastUrl)) {
            return;
        }
        LogUtil.printLog("4");
        currentFileName = lastUrl;

        try {
            // reset() returns a reused player to the idle state that setDataSource requires.
            mPlayer.reset();
            mPlayer.setDataSource(lastUrl);
            LogUtil.printLog("5");
            // Playback starts only in onPrepared, after prepareAsync finishes; the listener is
            // told the clip is playing and becomes lastListener for stopPlay.
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mPlayer.start();
                    voiceCurrentStatus=VOICE_STATUS.PLAY;
                    if (listener != null) {
                        listener.stateChange(false);
                    }
                    lastListener = listener;
                }
            });
            //播放完毕
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    LogUtil.printLog("语音播放完成");
                    if (mPlayer != null) {
                        LogUtil.printLog("回收资源");
                        mPlayer.stop();
                        // After release the field is set to null, so the next playOrStop cannot
                        // toggle a released instance and createPlayer makes a new one.
                        mPlayer.release();
                        mPlayer = null;
                        voiceCurrentStatus=VOICE_STATUS.NOMAL;
                    }
                    if (listener != null) {
                        listener.stateChange(true);
                    }
                }
            });
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.printLog(e.getLocalizedMessage());
            // Clearing lastUrl makes the next call for this url load the clip again instead of
            // toggling.
            this.lastUrl = "";
            voiceCurrentStatus=VOICE_STATUS.NOMAL;
            if (listener != null) {
                listener.stateChange(true);
            }
        }

    }

    /**
     * 停止播放
     */
    public void stopPlay () {
        // Acts only while playing. The player stays allocated; the status and last url are
        // cleared so the next play prepares it again.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            voiceCurrentStatus=VOICE_STATUS.NOMAL;
            lastUrl = "";
            if (lastListener != null) {
                lastListener.stateChange(true);
            }
        }
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        //设置文件路径
        setFileNameAndPath();
        //初始化时间
        mElapsedMillis = 0;
        //默认音量
        volume = 0;
        // A new MediaRecorder is made for each recording; the audio source is set before the
        // output format, and the format before the output file and encoder, as MediaRecorder
        // requires.
        mRecorder = new MediaRecorder();
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);
        //录音音质
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(192000);
        try {
            mRecorder.prepare();
            mRecorder.start();
            // The timer and the isRecording flag are set only after start() succeeds.
            startTorec();
            isRecording = true;
            if (recordStateChangeListener != null) {
                recordStateChangeListener.startFileRecord();
            }
        } catch (IOException e) {
            // A failed prepare leads to a microphone permission prompt, shown through the latest
            // context held in weak, after the recorder is released.
            mRecorder.release();
            mRecorder = null;
            UI.checkPermissionAndMind(weak.get(), Manifest.permission.RECORD_AUDIO, 3);
        }
    }

    private Timer timer;
    private TimerTask task;

    /**
     * 开始录音,记录时长
     */
    private void startTorec() {
        isSpeak = false;
        volume = 0;
        mStartingTimeMillis = DateUtils.getMillisecond();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The field is read once into a local, so the null check and getMaxAmplitude use
                // the same object even if stopRecording clears mRecorder from another thread.
                MediaRecorder recorder = mRecorder;
                if (recorder == null) {
                    return;
                }
                int mv;
                try {
                    mv = recorder.getMaxAmplitude();
                } catch (IllegalStateException e) {
                    // A recorder that is already stopped or released throws here, and that tick is
                    // skipped.
                    return;
                }
                setVolume(mv);
                mElapsedMillis = (DateUtils.getMillisecond() - mStartingTimeMillis);
            }
        };
        // Runs at once and then every 200 ms on the Timer's own thread, so volume and elapsed time
        // are written from that thread.
        timer.schedule(task, 0, 200);
    }

    private void setFileNameAndPath() {
        mFilePath = "";
        mFileName = "";
        // 音频文件名字
        mFileName = "audio_"+DateUtils.getMillisecond() + ".amr";

        File mRealFile = new File(Path.AUDIO_PATH);

        // 音频目录不存在则创建
        if (!mRealFile.exists()) {
            mRealFile.mkdirs();
        }

        //拼接最终存放音频的完整路径
        mFilePath += Path.AUDIO_PATH;
        mFilePath += mFileName;

        File mAudioFile = new File(mFilePath);

        // The file is created before MediaRecorder opens it through setOutputFile.
        FileUtils.createFile(mFilePath);
    }

    private void endrec() {
        // Elapsed time is measured once more at stop so the last partial 200 ms interval counts;
        // cancelling the timer stops further samples.
        mElapsedMillis = (DateUtils.getMillisecond() - mStartingTimeMillis);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 结束录音
     */
    public void stopRecording() {
        endrec();
        if (mRecorder != null) {
            isRecording = false;
            try {
                // stop() can throw, for example when called very soon after start; the error is
                // logged and release still runs.
                mRecorder.stop();
            } catch (Exception e) {
                UI.logE("录音结束错误=" + e);
            }
            mRecorder.release();
            mRecorder = null;
            if (recordStateChangeListener != null) {
                // The listener receives the path after stop() finalizes the file.
                recordStateChangeListener.stopFileRecord(getmFilePath());
            }

        }
    }

    public boolean isRecording() {
        return isRecording;
    }
}
