/*
 * Signals that an HTTP load has started, has failed, or has finished.
 */
package com.lorsalia.sp.listener;

public interface HttpLoadingStatusListener {
    void onStartLoading();
    void onError();
    void onFinished();
}
