/*
 * Lifecycle contract that an effect exposes so callers can control its playback.
 */
package com.ralsaro.interfaces;

public interface IEffect {

    void start();

    void pause();

    void stop();

    void restart();
}
