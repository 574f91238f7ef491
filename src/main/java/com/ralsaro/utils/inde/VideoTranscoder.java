/*
 * Converts one source video file into an H.264 destination file at a caller-given size through the
 * library's MediaComposer, optionally with a video effect. The constructor reads the source's
 * duration, rotation, formats and frame size. startTranscode or startTranscodeWithEffect then
 * builds the composer and sets it up with the source, the target file and the video format, plus
 * the effect if one is stored, before start is called. Progress and outcome arrive on a listener,
 * which reports to the Callback and releases the effect. Setup exceptions are caught in the public
 * start methods and reported as failure.
 */
package com.ralsaro.utils.inde;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;

import com.ralsaro.components.RenderProgressHolder;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;
import com.intel.inde.mp.AudioFormat;
import com.intel.inde.mp.IProgressListener;
import com.intel.inde.mp.IVideoEffect;
import com.intel.inde.mp.MediaComposer;
import com.intel.inde.mp.MediaFileInfo;
import com.intel.inde.mp.Uri;
import com.intel.inde.mp.VideoFormat;
import com.intel.inde.mp.android.AndroidMediaObjectFactory;
import com.intel.inde.mp.android.AudioFormatAndroid;
import com.intel.inde.mp.android.VideoFormatAndroid;
import com.intel.inde.mp.domain.ISurfaceWrapper;
import com.intel.inde.mp.domain.Pair;
import com.intel.inde.mp.domain.Resolution;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * This class performs video transcoding on background.
 * There is possible to set different video resolution, video mime type, audio mime type and its parameters.
 * For this purpose there should be source media file and destination media file.
 * If you want to apply video effect for resulted video, video effect should
 * be set before starting transcoding procedure.
 */
public class VideoTranscoder {
    protected String dstMediaPath = null;

    /* Source media parameters */
    protected Uri mediaUri;
    /**
     * Filled by getFileInfo and reused by displayVideoFrame to render a preview frame.
     */
    protected MediaFileInfo mediaFileInfo = null;
    // Video rotation
    protected int mRotation;

    /**
     * Source duration in microseconds, or 0 if reading failed before it was set.
     */
    protected long duration = 0;

    /**
     * Both stay null when getFileInfo fails before reaching them, and displayVideoFrame checks
     * videoFormat for that.
     */
    protected AudioFormat audioFormat = null; // decoder out format
    protected VideoFormat videoFormat = null; // decoder out format
    protected int videoWidthOut = 300;
    protected int videoHeightOut = 200;
    /**
     * Defaults that getFileInfo replaces with the source frame size.
     */
    protected int videoWidthIn = 1280;
    protected int videoHeightIn = 1280;

    /* Destination media perameters. */
    protected MediaComposer mediaComposer;

    protected final String videoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * 90 * 1000 = 90000, handed as is to setVideoBitRateInKBytes.
     */
    protected int videoBitRateInKBytes = 90 * 1000;
    protected final int videoFrameRate = 30;
    protected final int videoIFrameInterval = 5;
    protected final String audioMimeType = MediaFormat.MIMETYPE_AUDIO_MPEG;
    protected final int audioSampleRate = 48000;
    protected final int audioChannelCount = 2;
    protected final int audioBitRate = 96 * 1024;

    private Callback mCallback;
    private IProgressListener progressListener;
    protected IVideoEffect mVideoEffect;
    private Context mContext;

    protected AndroidMediaObjectFactory factory;

    /**
     * Constructor that set source and destination files.
     *
     * @param context application context.
     * @param srcMedia source media file.
     * @param dstMedia destination media file;
     * @param width width of transcoded video
     * @param height height of transcoded video
     * @param callback receives the result of transcoding
     */
    public VideoTranscoder(Context context, File srcMedia, File dstMedia, int width, int height, Callback callback) {
        mContext = context;
        // Only the path of the file URI is kept, and configureVideoEncoder hands the same string
        // to MediaMetadataRetriever.
        mediaUri = new Uri(android.net.Uri.fromFile(srcMedia).getPath());
        dstMediaPath = dstMedia.getPath();
        videoWidthOut = width;
        videoHeightOut = height;
        LogUtil.d(getClass(), "Source uri: " + mediaUri);
        // Runs before mCallback is set; getFileInfo never touches the callback.
        getFileInfo(mContext);
        mCallback = callback;
    }


    protected void onDestroy() {
        // The composer exists only after transcode, so this does nothing before a start.
        if (mediaComposer != null) mediaComposer.stop();
    }


    // Getting file info
    // =================

    protected void getFileInfo(Context context) {
        // Fields are assigned in turn, so an exception leaves the earlier ones set and the later
        // ones at their prior values.
        try {
            mediaFileInfo = new MediaFileInfo(new AndroidMediaObjectFactory(context));
            mediaFileInfo.setUri(mediaUri);
            duration = mediaFileInfo.getDurationInMicroSec();
            mRotation = mediaFileInfo.getRotation();
            audioFormat  = mediaFileInfo.getAudioFormat();
            videoFormat  = mediaFileInfo.getVideoFormat();
            videoWidthIn = videoFormat.getVideoFrameSize().width();
            videoHeightIn = videoFormat.getVideoFrameSize().height();
        } catch (Exception e) {
            String msg = (e.getMessage() != null) ? e.getMessage() : e.toString();
            e.printStackTrace();
        }
    }


    protected void displayVideoFrame(SurfaceHolder holder) {
        if (videoFormat != null) {
            try {
                // The preview goes straight to the holder's surface, and the one-byte buffer is
                // not read afterwards.
                ISurfaceWrapper surface = AndroidMediaObjectFactory.Converter.convert(holder.getSurface());
                mediaFileInfo.setOutputSurface(surface);
                ByteBuffer videoFrameBuffer = ByteBuffer.allocate(1);
                mediaFileInfo.getFrameAtPosition(100, videoFrameBuffer);
            } catch (Exception e) {
                // Failures are swallowed here, so no preview appears and nothing is reported.
                String msg = (e.getMessage() != null) ? e.getMessage() : e.toString();
            }
        }
    }


    // Transcode
    // =========

    protected void  configureVideoEncoder(MediaComposer mediaComposer, int widthOut, int heightOut) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mediaUri.getString());
        try { retriever.release(); } catch (IOException ignored) { }
        // The target size is the caller's width and height from the constructor, not the source
        // size.
        VideoFormatAndroid targetFormat = new VideoFormatAndroid(videoMimeType, widthOut, heightOut);
        LogUtil.d(getClass(), "native video format: " + targetFormat.getNativeFormat().toString());
        targetFormat.setVideoBitRateInKBytes(videoBitRateInKBytes);
        targetFormat.setVideoFrameRate(videoFrameRate);
        targetFormat.setVideoIFrameInterval(videoIFrameInterval);
        // Encoder input comes from a surface
        targetFormat.setColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        // The codec looked up for the source mime type serves only the log line below.
        MediaCodecInfo mediaCodecInfo = VideoUtils.selectCodec(videoFormat.getMimeType());
        int[] colorFormats = mediaCodecInfo.getCapabilitiesForType(videoFormat.getMimeType()).colorFormats;
        LogUtil.d(getClass(), "Video mime: " + videoFormat.getMimeType() + ", codec info: "
                + Arrays.toString(mediaCodecInfo.getSupportedTypes()) + Arrays.toString(colorFormats));

        // The effect is given the output size, not the source size, as its input resolution.
        final Resolution resIn = new Resolution(widthOut, heightOut);

        if (mVideoEffect != null) {
            mVideoEffect.setSegment(new Pair<>(-1L, videoFormat.getDuration() * 10000L));
            mVideoEffect.setInputResolution(resIn);
            mediaComposer.addVideoEffect(mVideoEffect);
        }

        // This is set after the effect is added, and both go to the same composer that
        // setTranscodeParameters passes in.
        mediaComposer.setTargetVideoFormat(targetFormat);
    }


    protected void configureAudioEncoder(MediaComposer mediaComposer) {
        AudioFormat targetFormat = new AudioFormatAndroid(audioMimeType, audioSampleRate, audioChannelCount);
    }


    /**
     * Source and target are set first, then the encoder settings; an IOException propagates to the
     * caller of transcode.
     */
    protected void setTranscodeParameters(MediaComposer mediaComposer) throws IOException {
        mediaComposer.addSourceFile(mediaUri);
        mediaComposer.setTargetFile(dstMediaPath);

        configureVideoEncoder(mediaComposer, videoWidthOut, videoHeightOut);
        configureAudioEncoder(mediaComposer);
    }


    /**
     * Each call builds a fresh factory and composer, replacing any earlier composer held in the
     * field.
     */
    protected void transcode() throws Exception {
        factory = new AndroidMediaObjectFactory(mContext);
        mediaComposer = new MediaComposer(factory,
                progressListener = new IProgressListener() {
                    @Override
                    public void onMediaStart() {
                        LogUtil.d(getClass(), "Start transcode");
                    }

                    @Override
                    public void onMediaProgress(float v) {
                        LogUtil.d(getClass(), "Progress transcode: " + v);
                    }

                    @Override
                    public void onMediaDone() {
                        LogUtil.d(getClass(), "Done transcode: ");
                        // If a caller is waiting on RenderProgressHolder, the flag is cleared and
                        // a cancel recorded there turns completion into failure. For example,
                        // sWaitingForCallback true with sCanceled true gives onFailure.
                        if(RenderProgressHolder.sWaitingForCallback) {
                            RenderProgressHolder.sWaitingForCallback = false;
                            if (RenderProgressHolder.sCanceled){
                                mCallback.onFailure();
                            } else {
                                mCallback.onSuccess();
                            }
                        } else {
                            mCallback.onSuccess();
                        }
                        // The effect is released after the callback, so the callback still sees an
                        // unreleased effect.
                        releaseResources();
                    }

                    @Override
                    public void onMediaPause() {
                        LogUtil.d(getClass(), "Pause transcode: ");
                    }

                    @Override
                    public void onMediaStop() {
                        LogUtil.d(getClass(), "Stop transcode: ");
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        LogUtil.d(getClass(), "Error transcode: " + e.toString());
                        // Failure is reported before the effect is released, in the same order as
                        // the done path.
                        mCallback.onFailure();
                        releaseResources();
                    }
                });
        // Exceptions here are not caught locally; they reach startTranscode or
        // startTranscodeWithEffect.
        setTranscodeParameters(mediaComposer);
        try {
            mediaComposer.start();
        } catch (Exception e) {
            releaseResources();
            mCallback.onFailure();
        }
    }

    private void releaseResources() {
        // Only the effect is released; the composer and mediaFileInfo are left as they are.
        if(mVideoEffect != null) {
            mVideoEffect.release();
        }
    }


    /**
     * Exceptions from setup are printed and reported to the callback as failure.
     */
    public void startTranscode() {
        try {
            // Uses whatever effect is already stored, which is none on a fresh instance.
            transcode();
        } catch (Exception eee) {
            eee.printStackTrace();
            mCallback.onFailure();
        }
    }


    /**
     * The effect is stored before transcode so configureVideoEncoder can add it. It is released if
     * setup throws, and the callback is then told of the failure.
     */
    public void startTranscodeWithEffect(IVideoEffect videoEffect) {
        mVideoEffect = videoEffect;
        try {
            transcode();
        } catch (Exception eee) {
            eee.printStackTrace();
            releaseResources();
            mCallback.onFailure();
        }
    }


    public void stopTranscode() {
        // Requires a prior start, because mediaComposer is null until transcode runs.
        mediaComposer.stop();
    }


    public void setRotation(int degree) {
        // Replaces the rotation value read from the source.
        mRotation = degree;
    }

    public int getRotation() {
        return mRotation;
    }

    /**
     * Receives the outcome from the listener and from setup failures in the start methods.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();
    }
}
