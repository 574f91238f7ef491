// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

/**
 * Told how a MediaComposer run goes; called on the composer's own thread.
 */
public interface IProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
