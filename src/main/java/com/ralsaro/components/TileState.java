package com.ralsaro.components;

/**
 * Lifecycle states of a tile's playback.
 */
public enum TileState {

    IDLE, // Initial state  and stopped state
    PLAYING, // During Playback
    PAUSED, // After pause/stop called(togle play/pause button)
    PREPAIR, // Tile gathering info for playback
    READY, // Tile info downloaded, ready for playback
    STOPPED //  stop playback and need to release everything(Activity call recreate or onSaveInstanceState)
}
