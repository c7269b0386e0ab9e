/*
 * Per-message status callback that reports progress with status text, success with a string, or
 * failure with a DefinedException.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTMessageStatusCallBack extends BaseListener {
    int progress = 1;

    /**
     * The progress parameter hides the interface constant of the same name inside implementations.
     */
    void onProgress(int progress, String status);
    void onSuccess(String message);
    void onError(DefinedException error,String message);
}
