/*
 * Callback for connection state: connected, or disconnected with the causing exception.
 */
package com.priviren.aimcore;

import com.priviren.aimcore.listener.BaseListener;

public interface DTConnectionListener extends BaseListener {

    void onConnected();

    void onDisConnected(DefinedException e);
}
