/*
 * Generic result callback: onSuccess carries a value of type T, and onError carries a
 * DefinedException.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTValueCallBack<T> extends BaseListener {
    void onSuccess(T data);
    void onError(DefinedException error);
}
