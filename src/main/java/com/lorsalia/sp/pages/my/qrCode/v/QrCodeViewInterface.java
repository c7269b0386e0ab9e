/*
 * Callbacks through which a QR code presenter returns a generated bitmap, a parallel id, or group
 * text with a card-enabled flag.
 */
package com.lorsalia.sp.pages.my.qrCode.v;

import android.graphics.Bitmap;

import com.lorsalia.sp.base.BaseInterface;

public interface QrCodeViewInterface extends BaseInterface {

    void qrCodeToParallelId(String parallelIdText);

    void qrCodeToGroupId(String groupsText, String joinFormText, boolean ifCardEnable);

    void qrCodeBitmap(Bitmap bitmap);
}
