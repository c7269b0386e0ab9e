/*
 * Callback for asynchronous operations, reporting success, a failure, or progress.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTCallBack extends BaseListener {

    int progress = 0x0000_01;

    void onSuccess();

    void onError(DefinedException e);

    void onProgress(int process);
}
