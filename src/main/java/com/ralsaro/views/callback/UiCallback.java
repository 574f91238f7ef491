package com.ralsaro.views.callback;

/**
 * Result of a background call, delivered on the UI thread; result is null when error is set.
 */
public interface UiCallback<T> {

    /**
     * Test error first; a null result alone does not mark a failure.
     */
    void onCallEnd(T result, boolean error);
}
