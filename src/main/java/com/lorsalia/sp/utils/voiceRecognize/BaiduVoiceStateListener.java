/*
 * Listener for recording volume, the end state with a voice path, and state changes.
 */
package com.lorsalia.sp.utils.voiceRecognize;

public interface BaiduVoiceStateListener {

    void recordVolume(int length, int volume);
    void endRecord(int recordState, String voicePath);
    void voiceStateChange(int recordState);
    
}
