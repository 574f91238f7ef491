/*
 * Turns a picked video or image into a preview clip for a tile and reports the result through
 * Callback. The constructor chooses a preparer from the source's format lists. go() runs that
 * preparer against an empty PreviewVideoFileProperty whose source file is the output destination.
 * stop() raises the shared InterruptHelper flag, which both preparers check before reporting
 * success. Videos are resized by GlesVideoTranscoder from the property's start time; images are
 * downscaled, rewritten as a JPEG with their orientation and turned into a short video. Every
 * result is posted through mHandler; for images, setTilePlace must be called before go().
 */
package com.ralsaro.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;

import com.ralsaro.R;
import com.ralsaro.model.VideoFileProperty;
import com.ralsaro.utils.FileUtils;
import com.ralsaro.utils.ImageUtils;
import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.ProjectUtils;
import com.ralsaro.utils.VideoUtils;
import com.ralsaro.utils.inde.GlesVideoTranscoder;
import com.ralsaro.utils.inde.VideoTranscoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrepareVideoTilePreview {

    /**
     * Chosen once in the constructor, and left null when the source matches neither the video nor
     * the image format list.
     */
    private SourceFormatPrepairer mPrepairer;
    private Context mContext;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs this object, and each Callback method runs there.
     */
    private Handler mHandler = new Handler();
    private GlesVideoTranscoder glesVideoTranscoder;
    /**
     * Only the image path assigns this, and stop() calls stopTranscode only on this transcoder;
     * the GLES transcoder is handed interruptHelper instead.
     */
    private VideoTranscoder videoTranscoder;
    private String mProjectId;
    private int mOrderId;
    /**
     * The transcoders get this shared mutable flag and the callbacks read it; stop() sets it and
     * nothing in this class clears it, so it stays set for the life of the instance.
     */
    public class InterruptHelper{
        public boolean stopped = false;
    }
    private InterruptHelper interruptHelper = new InterruptHelper();

    public PrepareVideoTilePreview(Context context, String source) {
        // Video formats are checked first, so a path matching both lists is treated as a video.
        if (FileUtils.checkFormats(source, ProjectUtils.SUPPORTED_VIDEO_FORMATS)) {
            mPrepairer = new VideoSourceFormat(source);
        } else if (FileUtils.checkFormats(source, ProjectUtils.SUPPORTED_IMAGE_FORMATS)) {
            mPrepairer = new ImageSourceFormat(source);
        }
        mContext = context;
    }

    /**
     * Runs the preparer chosen in the constructor; the outcome arrives through callback via
     * mHandler, not as a return value.
     */
    public void go(PreviewVideoFileProperty emptyProperty, Callback callback) {
        mPrepairer.prepare(emptyProperty, callback);
    }
    private abstract class SourceFormatPrepairer {
        protected String mSource;

        public SourceFormatPrepairer(String source) {
            this.mSource = source;
        }

        public abstract void prepare(PreviewVideoFileProperty emptyProperty, Callback callback);

    }

    private class VideoSourceFormat extends SourceFormatPrepairer {

        public VideoSourceFormat(String source) {
            super(source);
        }

        @Override
        public void prepare(final PreviewVideoFileProperty emptyProperty, final Callback callback) {
            final File source = new File(mSource);
            final File dst = emptyProperty.getSource();
            // Read from the original file so that both the error message and the TileResourceInfo
            // describe the input, not the resized output.
            final VideoFileProperty sourceProp = VideoUtils.getProperty(mContext, mSource);
            // Built up front because the failure callback and the IOException handler both report
            // this same text.
            final String sourceDownSampleErrorMsg = mContext.getString(R.string.error, source.getName(),
                    sourceProp.getVideoMimeType(), sourceProp.getAudioMimeType(), sourceProp.getWidth(), sourceProp.getHeight());
            // getStart() returns a double, which is cast to long to give the transcoder its start
            // offset.
            glesVideoTranscoder = new GlesVideoTranscoder(interruptHelper, mContext, source, dst, (long) emptyProperty.getStart());
            try {
                glesVideoTranscoder.resizeMovie(new VideoTranscoder.Callback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d(getClass(),"Video successfully transcoded");

                        // A transcode that finishes after stop() goes to onFailure, which deletes
                        // the output and reports the error instead of success.
                        if(!interruptHelper.stopped) {
                            // Fills the empty property from the freshly written output before it
                            // is wrapped, so the preview side describes the new clip.
                            emptyProperty.parseVideoFileInfo(mContext, dst.getPath());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final TileResourceInfo info = new TileResourceInfo(
                                            sourceProp,
                                            emptyProperty
                                    );
                                    callback.onSuccess(info);
                                }
                            });
                        }
                        else{
                            onFailure();
                        }
                    }

                    @Override
                    public void onFailure() {
                        LogUtil.d(getClass(), "Video failure transcoded");
                        // Deleted before the report is posted, so the partial output is already
                        // gone when the caller hears of the failure.
                        dst.delete();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(sourceDownSampleErrorMsg);
                            }
                        });
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here the output is deleted inside the posted Runnable, after resizeMovie
                        // threw.
                        dst.delete();
                        callback.onFailure(sourceDownSampleErrorMsg);
                    }
                });
            }
        }
    }

    private class ImageSourceFormat extends SourceFormatPrepairer {

        public ImageSourceFormat(String source) {
            super(source);
        }

        @Override
        public void prepare(final PreviewVideoFileProperty emptyPreviewProperty, final Callback callback) {
            // The directory name comes from the project id and order set by setTilePlace; without
            // that call the format receives null and 0.
            final File bufDir = new File(String.format(Constants.TILE_BUF_DIR_FORMAT, mProjectId, mOrderId));
            final File sourceFile = new File(bufDir, "image-buf.jpg");
            final File dst = emptyPreviewProperty.getSource();
            final Rect sourceBounds = FileUtils.getBitmapBounds(mSource);
            final int sourceOrientation = ImageUtils.getImageOrientation(mContext, mSource);
            LogUtil.d(getClass(), "Source image orientation: " + sourceOrientation);
            // The target size is derived from the source bounds and the maximum quality setting,
            // and decodeBitmap then decodes at that size.
            final Point preferredSize = VideoUtils.calcPreferredSourceSize(
                    sourceBounds.width(),
                    sourceBounds.height(),
                    VideoUtils.MAX_VIDEO_QUALITY
            );
            Bitmap preparedBitmap = ImageUtils
                    .decodeBitmap(mSource, preferredSize.x, preferredSize.y);
            // From here on mSource points at the buffer JPEG, so a later prepare() on this
            // preparer reads the buffer, not the original picture.
            mSource = sourceFile.getPath();
            try {
                FileOutputStream out = new FileOutputStream(sourceFile);
                // JPEG quality 90 out of 100.
                preparedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Bitmap.compress writes no EXIF data, so the orientation read from the original is
            // copied onto the buffer file.
            ImageUtils.setExifOrientation(sourceFile.getPath(), sourceOrientation);
            LogUtil.d(getClass(), "Prepared image orientation: " + ImageUtils.getImageOrientation(mContext, sourceFile.getPath()));
            // Read from the buffer JPEG, so the TileResourceInfo reports the downscaled image
            // rather than the original.
            final VideoFileProperty sourceProp = VideoUtils.getProperty(mContext, sourceFile.getPath());
            int duration = 3;
            // Checked after the slow decode and write, so a stop() during that work skips
            // transcoding; the buffer JPEG and the output are deleted instead.
            if(interruptHelper.stopped){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sourceFile.delete();
                        dst.delete();
                        callback.onFailure(mContext.getString(R.string.error_cannot_run_this_video));
                    }
                });
            }
            else {
                // On stop or failure this deletes both the buffer JPEG and the output; on success
                // both files are kept.
                VideoTranscoder.Callback transcoderCallback = new VideoTranscoder.Callback() {
                    @Override
                    public void onSuccess() {
                        if (!interruptHelper.stopped) {
                            emptyPreviewProperty.parseVideoFileInfo(mContext, dst.getPath());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final TileResourceInfo info = new TileResourceInfo(
                                            sourceProp,
                                            emptyPreviewProperty
                                    );
                                    callback.onSuccess(info);
                                }
                            });
                        }
                        else{
                            mHandler.post(new Runnable() {
                                              @Override
                                              public void run() {
                                                  sourceFile.delete();
                                                  dst.delete();
                                                  callback.onFailure(mContext.getString(R.string.error_cannot_run_this_video));
                                              }
                                          });
                        }
                    }

                    @Override
                    public void onFailure() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sourceFile.delete();
                                dst.delete();
                                callback.onFailure(mContext.getString(R.string.error_cannot_run_this_video));
                            }
                        });
                    }
                };
                try {
                    // Kept in the field so that stop() can call stopTranscode on it.
                    videoTranscoder = VideoUtils.createImageVideo(mContext, interruptHelper, sourceFile, dst, duration,
                                                                  transcoderCallback);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sourceFile.delete();
                            dst.delete();
                            callback.onFailure(mContext.getString(R.string.error_cannot_run_this_video));
                        }
                    });
                }
            }
        }
    }

    /**
     * onSuccess receives the source and preview properties paired together, and onFailure receives
     * a message built from string resources.
     */
    public interface Callback {
        void onSuccess(TileResourceInfo info);
        void onFailure(String errorMsg);
    }

    /**
     * For image sources this must come before go(), since these values name the buffer directory.
     */
    public void setTilePlace(String id, int order){
        mProjectId = id;
        mOrderId = order;

    }

    public void stop() {
        // The flag is set before stopTranscode, so any callback that arrives afterwards sees it
        // and reports failure.
        interruptHelper.stopped = true;
        if(videoTranscoder != null){
            videoTranscoder.stopTranscode();
        }
    }
}
