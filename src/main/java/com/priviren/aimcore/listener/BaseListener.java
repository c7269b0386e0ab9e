/*
 * Status code constants: success equals 0 and error equals -1.
 */
package com.priviren.aimcore.listener;

public interface BaseListener {
    int success = 0;
    int error = -1;
}
