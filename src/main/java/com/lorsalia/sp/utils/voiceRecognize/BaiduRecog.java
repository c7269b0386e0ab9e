/*
 * Wraps the Baidu speech SDK's "asr" event manager for touch-mode recognition and reports progress
 * to a BaiduRecogCallback. start checks the network and sends asr.start, and the SDK then drives
 * onEvent. asr.begin starts a one-second Timer counting currentLength. asr.volume reports length
 * and volume and stops recording once maxLength is reached. asr.partial keeps the latest text.
 * asr.finish and asr.cancel reset the timer and report a final state. destory unregisters the
 * listener.
 */
package com.lorsalia.sp.utils.voiceRecognize;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetUtils;
import com.lorsalia.sp.utils.SoundRecordUtil;
import com.lorsalia.sp.utils.UI;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduRecog implements BaiduRecogInterface, EventListener {

    private Context mContext;
    private EventManager eventManager;
    private BaiduRecogCallback callback;
    /**
     * Elapsed recording seconds. The Timer's thread increments it under the instance lock, and
     * finish or cancel resets it to 0 under the same lock.
     */
    private volatile int currentLength;
    //默认最大录音时长60s
    private int maxLength = 60;
    /**
     * Negative states report an abnormal end through stopListener. STATE_OK is the normal end, and
     * READY and BEGIN go to startRecogListener.
     */
    public static final int STATE_NOT_SPEAK = -1; //没有说话
    public static final int STATE_NOT_NET = -2; //没有网络
    public static final int STATE_CANCEL_SEND = -3; //取消发送
    public static final int STATE_OK = 1; //录音结束
    public static final int STATE_READY = 2; //准备录音
    public static final int STATE_BEGIN = 3; //开始录音
    //识别完成的结果文本
    private String recogText;
    private Timer lengthTimer;
    /**
     * True from asr.begin until asr.finish or asr.cancel. It gates volume callbacks and onStop.
     */
    private boolean isRecognizing;
    private SoundRecordUtil soundRecordUtil;

    public BaiduRecog(BaiduRecogCallback callback, Context context){
        this.callback = callback;
        this.mContext = context;
        eventManager = EventManagerFactory.create(mContext, "asr");
        // The listener is registered before any send, so onEvent receives every engine event.
        // destory undoes this.
        eventManager.registerListener(this); //  EventListener 中 onEvent方法
        recogText = "";
    }

    public String getRecogText(){
        return recogText;
    }

    public int getMaxLength(){
        return maxLength;
    }

    /**
     * 设置最长录音时间,默认为60s
     * @param maxLength 时间单位为s
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    public boolean isRecognizing(){
        return isRecognizing;
    }

    /**
     * 开始识别
     */
    @Override
    public void start() {
        // Without network, nothing is sent and the callback gets STATE_NOT_NET with empty text at
        // once.
        if(!NetUtils.isNetWorkAvailable(mContext)){
            if(callback != null){
                callback.stopListener(STATE_NOT_NET,"");
            }
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // 设置识别参数
        map.put("accept-audio-volume", true);

        map.put("vad.endpoint-timeout", 60000); // 长语音

        map.put("vad", "touch");
        String json = JsonParse.mapToString(map);
        // The map is sent as a JSON string. Results come back later through onEvent, not from this
        // call.
        eventManager.send("asr.start", json, null, 0, 0);
    }

    /**
     * 停止识别
     */
    @Override
    public void stop() {
        //发送停止录音指令
        eventManager.send("asr.stop", null, null, 0, 0);
    }

    /**
     * 取消录音
     */
    @Override
    public void cancel() {
        //发送取消录音指令
        eventManager.send("asr.cancel", null, null, 0, 0);
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Events are matched by name in separate if blocks. A JSONException while parsing params
        // ends handling of that event with no callback.
        try {
            //name 事件名
            //params json格式
            //data 音频数据 只支持PCM格式
            //offset 数据偏移
            //length 数据长度
            UI.logE("s=" + name + ";s1=" + params + ";i=" + offset + ";i1=" + length);
            // Clears text left from an earlier session before reporting STATE_READY.
            if(name.equals("asr.ready")){
                //引擎准备完毕
                recogText = "";
                if(callback != null){
                    callback.startRecogListener(STATE_READY);
                }
            }
            if (name.equals("asr.begin")) {
                //识别引擎开始识别回调
                isRecognizing = true;
                if(callback != null){
                    callback.startRecogListener(STATE_BEGIN);
                }
                //录音开始,并开始计时
                lengthTimer = new Timer();
                TimerTask task = new TimerTask(){
                    @Override
                    public void run() {
                        synchronized (BaiduRecog.this) {
                            currentLength ++;
                        }
                    }
                };
                // The timer fires immediately and then every 1000 ms, so currentLength is 1 at the
                // start. After 60 ticks it reaches the default maxLength of 60.
                lengthTimer.schedule(task,0,1000);
            }

            if (name.equals("asr.volume")) {
                //音量回调
                if(!isRecognizing){
                    return;
                }
                JSONObject object = new JSONObject(params);
                // The SDK volume is integer-divided by 100; for example, 250 gives 2.
                int volume = object.getInt("volume") / 100;
                if(callback != null){
                    callback.recogingListener(currentLength,volume);
                }
                // The cap is checked only on volume events. stop() just sends asr.stop, and the
                // timer and state are reset in the finish or cancel branch.
                if(currentLength >= getMaxLength()){
                    //结束录音
                    stop();
                }
            }
            // Cancel and finish share the same reset: the timer is cancelled and dropped, the
            // length is zeroed under the lock, and isRecognizing is cleared.
            if (name.equals("asr.cancel")) {
                //回调取消事件
                if(lengthTimer != null){
                    lengthTimer.cancel();
                }
                lengthTimer = null;
                synchronized (this) {
                    currentLength = 0;
                }
                isRecognizing = false;
                if(callback != null){
                    callback.stopListener(STATE_CANCEL_SEND,"");
                }
            }
            if (name.equals("asr.finish")) {
                //识别引擎结束识别回调
                if(lengthTimer != null){
                    lengthTimer.cancel();
                }
                lengthTimer = null;
                synchronized (this) {
                    currentLength = 0;
                }
                isRecognizing = false;
                JSONObject object = new JSONObject(params);
                int error = object.getInt("error");
                // Error 0 reports STATE_OK with the last partial text. Any other code reports
                // STATE_NOT_SPEAK with empty text.
                if(error == 0){
                    if(callback != null){
                        callback.stopListener(STATE_OK,recogText);
                    }
                }else{
                    if(callback != null){
                        callback.stopListener(STATE_NOT_SPEAK,"");
                    }
                }
            }
            if (name.equals("asr.partial")) {
                //临时识别结果,长语音模式需要从此消息中取出结果
                JSONObject object = new JSONObject(params);
                try {
                    // best_result is tried first. If it is absent, the first entry of
                    // results_recognition is used, and an empty array keeps the previous text.
                    recogText = object.getString("best_result");
                } catch (JSONException e) {
                    JSONArray array = object.getJSONArray("results_recognition");
                    if(array.length() > 0){
                        recogText = array.get(0).toString();
                    }
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Only unregisters the listener. It sends no asr.cancel.
     */
    public void destory(){
        //手动退出时释放SDK
        eventManager.unregisterListener(this);
    }

    public void onStop(){
        // Acts only during an active session. It reports STATE_NOT_SPEAK right away, and an
        // asr.cancel event, if one arrives, also reports STATE_CANCEL_SEND.
        if(!isRecognizing()){
            return;
        }
        //手动退出时，说话未结束
        cancel();
        if(callback != null){
            callback.stopListener(STATE_NOT_SPEAK,"");
        }
    }
}
