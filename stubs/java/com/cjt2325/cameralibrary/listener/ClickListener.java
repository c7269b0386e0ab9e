// Stand-in for CameraView (cjt2325): click of the camera page's left button.
package com.cjt2325.cameralibrary.listener;

public interface ClickListener {

    void onClick();
}
