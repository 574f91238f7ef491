package com.ralsaro.camera;

/**
 * The Camera mode, it has two modes (Camera or Recorder).
 */
public enum CameraMode {
    /**
     * Only two modes exist; CAMERA is the default in the UI state.
     */
    CAMERA, RECORDER
}
