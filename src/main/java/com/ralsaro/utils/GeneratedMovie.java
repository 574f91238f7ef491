/*
 * Wraps one encoding session: prepareEncoder or prepareBufferEncoder opens the codec and muxer,
 * frames then go in through submitFrame or queueFrame, the stream is ended by drainEncoder(true)
 * or queueFrame(null), and releaseEncoder frees everything. The encoder, muxer, buffer info and
 * track index are shared across these calls, and the muxer only starts once drainEncoder sees the
 * encoder's output format. In surface mode the EGL context is current only on the thread that
 * prepared it, so drawing, submitFrame and drainEncoder belong on that thread.
 */
package com.ralsaro.utils;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A movie made frame by frame: an H.264 encoder, fed from an input surface made current through
 * EGL14 (or from input buffers a subclass fills), and a muxer writing the encoded frames to the
 * output file. Subclasses draw each frame between drainEncoder and submitFrame.
 */
public abstract class GeneratedMovie {
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so a key frame comes every 5 seconds of video.
     */
    private static final int IFRAME_INTERVAL = 5;
    /**
     * Used only as an attribute key in eglSetup's config list, paired with 1, so the chosen config
     * can render into the encoder's input surface.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Wait of 10 ms for each dequeueOutputBuffer and dequeueInputBuffer call.
     */
    private static final int TIMEOUT_USEC = 10000;

    /**
     * Frame size in pixels, set by the subclass before the prepare call that takes it;
     * queueFrame's bitmaps must match it.
     */
    protected int mWidth;
    protected int mHeight;
    protected int mDurationSec;
    /**
     * Passed to setOrientationHint in configureEncoder, so it must be set before prepareEncoder or
     * prepareBufferEncoder runs.
     */
    protected int mRotation;
    protected boolean mMovieBroken;

    private MediaCodec mEncoder;
    /**
     * Stays null in buffer mode; drainEncoder and releaseEncoder use that null to tell the two
     * modes apart.
     */
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    /**
     * -1 until drainEncoder adds the track on INFO_OUTPUT_FORMAT_CHANGED.
     */
    private int mTrackIndex;
    /**
     * Guards both writing samples and the muxer's stop in releaseEncoder.
     */
    private boolean mMuxerStarted;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * These start at the EGL "no" values and stay there in buffer mode, which makes releaseEncoder
     * skip its EGL teardown.
     */
    private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    /**
     * Subclasses build the whole movie into outputFile here, catching their own failures and
     * recording them in mMovieBroken.
     */
    public abstract void create(File outputFile);

    /**
     * Starts an encoder fed from its input surface, makes that surface current for GLES drawing
     * and opens the muxer.
     */
    protected void prepareEncoder(String mimeType, int width, int height, int bitRate,
                                  int framesPerSecond, File outputFile) throws IOException {
        configureEncoder(mimeType, width, height, bitRate, framesPerSecond,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface, outputFile);
        // MediaCodec requires the input surface to be created after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        if (mInputSurface == null) {
            throw new IOException("The encoder gave no input surface");
        }
        // Binds EGL to mInputSurface, so it needs the surface created above.
        eglSetup();
    }

    /**
     * Starts an encoder fed through queueFrame with YUV420 semi-planar frames and opens the muxer.
     */
    protected void prepareBufferEncoder(String mimeType, int width, int height, int bitRate,
                                        int framesPerSecond, File outputFile) throws IOException {
        // No input surface is made here, so mInputSurface stays null and queueFrame ends the
        // stream through a flagged input buffer.
        configureEncoder(mimeType, width, height, bitRate, framesPerSecond,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, outputFile);
        mEncoder.start();
    }

    private void configureEncoder(String mimeType, int width, int height, int bitRate,
                                  int framesPerSecond, int colorFormat, File outputFile)
            throws IOException {
        // One BufferInfo is reused by every drainEncoder call for the whole session.
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framesPerSecond);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        mEncoder = MediaCodec.createEncoderByType(mimeType);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The muxer is opened now but only started by drainEncoder once the encoder reports its
        // real output format.
        mMuxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // MediaMuxer takes the orientation hint only before start, hence here.
        mMuxer.setOrientationHint(mRotation);
        // Resets track state so a new prepare does not inherit a started flag from an earlier
        // session.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    private void eglSetup() {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor EGL versions into version[0] and version[1].
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config and uses the first.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, 1, numConfigs, 0)) {
            throw new RuntimeException("No recordable RGB888 EGL config");
        }
        // Client version 2 matches the GLES2 renderable bit asked for in attribList.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                contextAttribs, 0);
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // A window surface on the encoder's input surface, so each eglSwapBuffers hands the drawn
        // frame to the encoder.
        mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mInputSurface,
                surfaceAttribs, 0);
        // The context becomes current on the calling thread only; GLES drawing from another thread
        // would not reach this surface.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Writes the encoder's pending output to the muxer. With endOfStream it signals the end of a
     * surface input and waits until the encoder has given out its last frame.
     */
    protected void drainEncoder(boolean endOfStream) {
        // Only surface mode signals here; buffer mode ends its input with an end-of-stream flag in
        // queueFrame.
        if (endOfStream && mInputSurface != null) {
            mEncoder.signalEndOfInputStream();
        }
        // Without endOfStream the loop leaves at the first 10 ms timeout with nothing ready; with
        // it, it keeps polling until the end-of-stream buffer comes out.
        while (true) {
            int status = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A muxer accepts tracks only before start, so a second format change cannot be
                // handled.
                if (mMuxerStarted) {
                    throw new RuntimeException("Encoder format changed twice");
                }
                // The output format carries the codec config the muxer needs for the track.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (status >= 0) {
                ByteBuffer encodedData = mEncoder.getOutputBuffer(status);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The muxer takes the codec config from the output format instead.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("Encoder gave data before its format");
                    }
                    // Limits the buffer to this sample's bytes, since the codec's buffer can be
                    // larger than its payload.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                }
                // Returns the buffer to the codec; without this it would run out of output buffers
                // and stall.
                mEncoder.releaseOutputBuffer(status, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Hands the frame drawn on the input surface to the encoder with its presentation time.
     */
    protected void submitFrame(long presentationTimeNs) {
        // The timestamp in nanoseconds has to be set before the swap that sends the frame.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, presentationTimeNs);
        EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
    }

    /**
     * Writes the buffer encoder's pending output, then queues the frame as YUV420 semi-planar
     * input. A null frame ends the stream and drains the encoder to its last frame.
     */
    protected void queueFrame(Bitmap frame, long presentationTimeUs) {
        // Draining first frees output buffers, so the codec has room to accept more input.
        drainEncoder(false);
        int index;
        // While no input buffer frees up within 10 ms, draining again lets the codec move on; this
        // loop only ends once an input buffer is free.
        while ((index = mEncoder.dequeueInputBuffer(TIMEOUT_USEC)) < 0) {
            drainEncoder(false);
        }
        if (frame == null) {
            // An empty buffer with only the end-of-stream flag closes the input at the given time.
            mEncoder.queueInputBuffer(index, 0, 0, presentationTimeUs,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Waits until the last encoded frame reaches the muxer before returning.
            drainEncoder(true);
            return;
        }
        byte[] yuv = toYuv420SemiPlanar(frame);
        mEncoder.getInputBuffer(index).put(yuv);
        // The bitmap must have the configured width and height; for 640x360 the buffer holds
        // 345600 bytes.
        mEncoder.queueInputBuffer(index, 0, yuv.length, presentationTimeUs, 0);
    }

    /**
     * BT.601 conversion: the Y plane, then one interleaved U,V pair per 2x2 block.
     */
    private static byte[] toYuv420SemiPlanar(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // getPixels fills the array row by row, one ARGB int per pixel.
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        // The Y plane takes width*height bytes and the chroma half of that; for 4x2 that is 8 + 4
        // = 12 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        // Chroma starts right after the Y plane; with even width and height the U,V pairs fill the
        // rest exactly.
        int uvIndex = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                // Alpha in the top byte is dropped.
                int r = c >> 16 & 0xFF;
                int g = c >> 8 & 0xFF;
                int b = c & 0xFF;
                // Luma lands in 16..235: white (255,255,255) gives (56100 + 128) >> 8 = 219, plus
                // 16 = 235, and black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Only the top-left pixel of each 2x2 block supplies chroma; the block is not
                // averaged.
                if (y % 2 == 0 && x % 2 == 0) {
                    // U comes before V in each pair; for any gray pixel both work out to 128.
                    yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    protected void releaseEncoder() {
        if (mEncoder != null) {
            // Runs first, whatever mode the session used or how far prepare got.
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        // Skipped in buffer mode, where the display never left EGL_NO_DISPLAY.
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context before destroying it and its surface.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
            mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            // A muxer that never started is released without stop, since MediaMuxer.stop fails
            // before start.
            if (mMuxerStarted) {
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
        }
    }
}
