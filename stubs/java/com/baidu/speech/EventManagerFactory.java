// Stand-in for the Baidu speech SDK: an "asr" recogniser whose microphone hears what a test sets
// (setRecognizedText). asr.start gives ready/begin; asr.stop gives the text and finish (error 0),
// or, with nothing heard, finish with an error; asr.cancel gives cancel.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    /** 没有识别到语音的错误码 */
    public static final int ERROR_NO_SPEECH = 7;

    private static String recognizedText;

    /**
     * 测试设置麦克风听到的话, null 表示没有说话
     */
    public static void setRecognizedText(String text) {
        recognizedText = text;
    }

    /**
     * Any name gives the speech recogniser and the context is ignored, unlike the SDK, which gives
     * a wake-up manager for "wp".
     */
    public static EventManager create(Context context, String name) {
        return new AsrManager();
    }

    private static class AsrManager implements EventManager {

        private List<EventListener> listeners = new ArrayList<>();
        private Handler handler = new Handler(Looper.getMainLooper());
        private boolean running;

        @Override
        public void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            // No audio is read: the text comes from setRecognizedText. Only asr.start, asr.stop
            // and asr.cancel act, params are ignored, and stop or cancel before start does
            // nothing.
            try {
                if ("asr.start".equals(name)) {
                    running = true;
                    post("asr.ready", "{}");
                    post("asr.begin", "{}");
                } else if ("asr.stop".equals(name) && running) {
                    running = false;
                    String text = recognizedText;
                    if (text != null && text.length() > 0) {
                        JSONObject partial = new JSONObject();
                        partial.put("best_result", text);
                        partial.put("results_recognition", new JSONArray().put(text));
                        post("asr.partial", partial.toString());
                        post("asr.finish", new JSONObject().put("error", 0).toString());
                    } else {
                        post("asr.finish", new JSONObject().put("error", ERROR_NO_SPEECH).toString());
                    }
                } else if ("asr.cancel".equals(name) && running) {
                    running = false;
                    post("asr.cancel", "{}");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private void post(final String event, final String params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onEvent(event, params, null, 0, 0);
                    }
                }
            });
        }
    }
}
