/*
 * Holds the camera screen's serializable state: which camera is active, photo or video mode, and
 * whether recording runs. Each mode setter logs a debug line.
 */
package com.ralsaro.camera;

import com.ralsaro.utils.LogUtil;

import java.io.Serializable;

public class CameraDeviceUiState implements Serializable {

    public boolean primaryCamera = true;
    public CameraMode mode = CameraMode.CAMERA;
    public boolean recording = false;

    public void setVideoMode() {
        LogUtil.d(getClass(), "show recorder returned: ");
        mode = CameraMode.RECORDER;
    }

    public void setPhotoMode() {
        LogUtil.d(getClass(), "show camera returned: ");
        mode = CameraMode.CAMERA;
    }
}
