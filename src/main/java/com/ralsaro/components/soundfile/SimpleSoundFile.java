/*
 * Holds a sound's sample rate, samples per frame, frame count and per-frame gain values, and saves
 * or loads them as a JSON text file. One constructor copies the values from a CheapSoundFile's
 * getters, the other parses a file written earlier by writeToFile. writeToFile joins the gains
 * into one underscore-separated string, and getGainsFromString splits that string back into ints.
 * If the file cannot be parsed, the numbers stay 0 and the gains stay null, and writeToFile then
 * throws FrameGainsException.
 */
package com.ralsaro.components.soundfile;

import com.ralsaro.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleSoundFile {

    public static final String WAVEFORM_FILE_SUFFIX = "_wf";

    /**
     * JSON keys shared by writeToFile and the file constructor; renaming one makes existing files
     * read back as 0 for that value, since optInt gives 0 for a missing key.
     */
    private final String SAMPLE_RATE = "sample_rate";
    private final String SAMPLES_PER_FRAME = "samples_per_frame";
    private final String NUM_FRAMES = "num_frames";
    private final String FRAME_GAINS = "frame_gains";
    /**
     * A decimal int never contains "_", so splitting on it recovers every gain, including negative
     * ones.
     */
    private final String SEPARATOR = "_";
    private int sampleRate;
    private int samplesPerFrame;
    private int numFrames;
    /**
     * Null until a constructor sets it; it stays null when the JSON file fails to parse.
     */
    private int[] frameGains;

    public SimpleSoundFile(CheapSoundFile cheap) {
        this.sampleRate = cheap.getSampleRate();
        this.samplesPerFrame = cheap.getSamplesPerFrame();
        this.numFrames = cheap.getNumFrames();
        this.frameGains = cheap.getFrameGains();
    }

    public SimpleSoundFile(File waveFormFile) {
        // A parse failure is only printed, so the object is still built, with 0 for each number
        // and null gains.
        String str = FileUtils.readFileAsString(waveFormFile);
        JSONObject json = null;
        try {
            json = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            sampleRate = json.optInt(SAMPLE_RATE);
            samplesPerFrame = json.optInt(SAMPLES_PER_FRAME);
            numFrames = json.optInt(NUM_FRAMES);
            // A missing or empty "frame_gains", as saved for a sound with no frames, gives no
            // gains.
            frameGains = getGainsFromString(json.optString(FRAME_GAINS));
        }
    }

    /**
     * Writes from offset 0 and cuts the file after the JSON, so no bytes of older, longer content
     * remain.
     */
    public void writeToFile(File file) throws FrameGainsException {
        // Gains are null only when the file constructor could not parse its input.
        if (frameGains == null) {
            throw new FrameGainsException("Can not read file frames");
        }
        JSONObject json = new JSONObject();
        try {
            json.put(SAMPLE_RATE, sampleRate);
            json.put(SAMPLES_PER_FRAME, samplesPerFrame);
            json.put(NUM_FRAMES, numFrames);
            json.put(FRAME_GAINS, getGainsAsString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            RandomAccessFile rf = new RandomAccessFile(file, "rw");
            rf.seek(0);
            // The JSON holds only digits, signs, underscores and key names, so the platform
            // charset used by getBytes does not change the bytes.
            rf.write(json.toString().getBytes());
            rf.setLength(rf.getFilePointer());
            rf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getGainsAsString() {
        String gains = "";
        // For example, {3, 10, 7} gives "3_10_7", and an empty array gives "".
        if (frameGains.length > 0) {
            for (int i = 0; i < frameGains.length; i++) {
                gains += frameGains[i];
                if (i < frameGains.length - 1) {
                    gains += SEPARATOR;
                }
            }
        }
        return gains;
    }

    /**
     * Inverse of getGainsAsString, "" giving an empty array; a value that is not a plain integer
     * throws NumberFormatException.
     */
    private int[] getGainsFromString(String str) {
        // The empty check is needed because "".split gives one empty part, which parseInt would
        // reject.
        String[] parts = str.isEmpty() ? new String[0] : str.split(SEPARATOR);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int getNumFrames() {
        return numFrames;
    }

    /**
     * Returns the internal array itself, so changes a caller makes to it are saved by a later
     * writeToFile.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    /**
     * A non-static inner class, so it can only be created with an enclosing SimpleSoundFile
     * instance, as writeToFile does.
     */
    public class FrameGainsException extends Exception {

        public FrameGainsException(String message) {
            super(message);
        }
    }

}
