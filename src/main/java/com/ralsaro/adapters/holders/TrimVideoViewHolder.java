/*
 * Shows one video frame thumbnail in a trim strip. Each bind of populate picks one of three paths:
 * white for empty cells, a cached frame file, or a fresh frame extracted through Picasso and then
 * written to disk. The constructor only looks up the frame image view, and the caller supplies the
 * Picasso instance on each bind.
 */
package com.ralsaro.adapters.holders;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralsaro.R;
import com.ralsaro.adapters.items.TrimVideoFrameItem;
import com.ralsaro.components.VideoFrameRequestHandler;
import com.ralsaro.utils.FileUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TrimVideoViewHolder extends RecyclerView.ViewHolder {
    private ImageView mFrame;

    public TrimVideoViewHolder(View view) {
        super(view);
        mFrame = (ImageView) view.findViewById(R.id.video_frame);
    }

    /**
     * Empty end cells show plain white. Cached frames load from their file; otherwise the frame is
     * pulled through the video scheme, keyed by path and frame time, and saved so the next bind
     * hits the cache.
     */
    public void populate(final TrimVideoFrameItem frameItem, Picasso picasso, boolean isEmpty) {
        if (isEmpty) {
            mFrame.setImageDrawable(new ColorDrawable(Color.WHITE));
        } else if (frameItem.isFrameCached()) {
            // Both loading paths crop to 200 by 200 pixels, so cached and freshly extracted frames
            // look the same in the strip.
            picasso.load(frameItem.getFrameFile()).
                    centerCrop().
                    resize(200, 200).
                    placeholder(new ColorDrawable(Color.WHITE)).
                    into(mFrame);
        } else {
            long time = frameItem.getFrameTime();
            // The request string joins the video scheme, the path and the frame time, for example
            // path /v.mp4 at time 1500 gives the scheme, then :/v.mp4/frame_id_1500. Different
            // times give different keys.
            picasso.load(VideoFrameRequestHandler.SCHEME_VIDEO + ":" + frameItem.getVideoPath() + "/frame_id_" + time).
                    centerCrop().
                    noFade().
                    resize(200, 200).
                    into(mFrame, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The cast needs Picasso to have placed a BitmapDrawable in the view;
                            // the bitmap is then written as JPEG at quality 70 to the frame file.
                            Bitmap bitmap = ((BitmapDrawable) mFrame.getDrawable()).getBitmap();
                            FileUtils.saveBitmap(frameItem.getFrameFile(), bitmap, 70, Bitmap.CompressFormat.JPEG);
                            // Setting the same bitmap directly leaves the view holding a plain
                            // bitmap after the save.
                            mFrame.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onError() {

                        }
                    });
        }
    }
}
