/*
 * Receives recognition progress: start states, the final state with its text, and seconds with
 * volume.
 */
package com.lorsalia.sp.utils.voiceRecognize;

public interface BaiduRecogCallback {

    void startRecogListener(int state);
    void stopListener(int state, String text);
    void recogingListener(int length, int volume);
    
}
