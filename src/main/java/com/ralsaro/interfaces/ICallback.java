package com.ralsaro.interfaces;

/**
 * Result notification for an operation that reports either success or failure.
 */
public interface ICallback {
    /**
     * Our success callback.
     */
    void onSuccess();

    /**
     * Our failure callback.
     */
    void onFailure();
}
