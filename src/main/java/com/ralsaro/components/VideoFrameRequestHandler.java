/*
 * A Picasso request handler that makes thumbnails from frames of a local video for URIs with the
 * video scheme.
 */
package com.ralsaro.components;

import com.ralsaro.utils.LogUtil;
import com.ralsaro.utils.VideoUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoFrameRequestHandler extends RequestHandler {

    public static String SCHEME_VIDEO = "video";
    /**
     * Used when the no-argument constructor is chosen.
     */
    private int mThumbnailWidth = 150;

    public VideoFrameRequestHandler() {
    }

    public VideoFrameRequestHandler(int tileThumbnailWidth) {
        this.mThumbnailWidth = tileThumbnailWidth;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        LogUtil.d(getClass(), "canHandleRequest: " + data.uri.toString() + ", scheme: " + scheme);
        return (SCHEME_VIDEO.equals(scheme));
    }

    /**
     * A last path segment of the form frame_id_ followed by a number asks for the frame at that
     * time.
     */
    public static final String FRAME_TIME_PREFIX = "frame_id_";

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        String path;
        int frameTime = -1;
        if(request.uri.getLastPathSegment().contains(FRAME_TIME_PREFIX)){
            frameTime = Integer.parseInt(
                    request.uri.getLastPathSegment().replace(FRAME_TIME_PREFIX, "")
            );
            path = request.uri.getPath();
            path = path.substring(0, path.indexOf(FRAME_TIME_PREFIX) - 1);

        }
        else{
            // Without the suffix, frameTime stays -1 when it is passed to getThumbnail.
            path = request.uri.getPath();
        }
        LogUtil.d(getClass(), "Video path for frame at: " + path + ", " + frameTime);
        // The result is reported to Picasso as loaded from disk.
        return new Result(VideoUtils.getThumbnail(path, mThumbnailWidth, frameTime), Picasso.LoadedFrom.DISK);
    }
}
