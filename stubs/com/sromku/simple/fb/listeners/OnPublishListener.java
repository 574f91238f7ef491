// Stand-in for the Facebook sign-in and upload library: told how a publish ended; a caller
// overrides the outcomes it cares about.
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

    public void onComplete(String id) {
    }

    public void onFail(String reason) {
    }
}
