/*
 * Single-method callback that reports a success flag together with a DefinedException for the
 * result.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTRegisterListener extends BaseListener {
    void state(boolean isSuccess, DefinedException error);
}
