package com.ralsaro.interfaces;

/**
 * A playable tile identified by getId().
 */
public interface ITile {
    int getId();

    void pause();

    void play();

    void stop();

    void release();

    /**
     * Error codes passed to Callback.onError.
     */
    int NO_FOUND = 0;
    int CANNOT_PLAY = 1;

    interface Callback {

        /**
         * Callback when tile is prepared.
         *
         * @param tileId Id of the tile
         */
        void onPrepared(int tileId);

        /**
         * Callback when error has occurred while changing state.
         */
        void onError(int tileId, int errorCode);
    }
}
