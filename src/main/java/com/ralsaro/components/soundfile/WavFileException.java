/*
 * Checked exception that carries only a message string.
 */
package com.ralsaro.components.soundfile;

public class WavFileException extends Exception {
    public WavFileException(String message) {
        super(message);
    }
}
