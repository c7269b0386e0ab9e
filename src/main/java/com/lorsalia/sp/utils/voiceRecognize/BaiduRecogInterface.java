/*
 * Commands that start, stop or cancel a speech recognition session.
 */
package com.lorsalia.sp.utils.voiceRecognize;

public interface BaiduRecogInterface {

    void start();
    void stop();
    void cancel();
    
}
