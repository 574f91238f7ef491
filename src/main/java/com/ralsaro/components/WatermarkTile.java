/*
 * A tile that shows a still watermark image in an ImageView and fades it with a
 * FadeInFadeOutWatermark effect. setTileFile decodes the image scaled to the pattern's tile size
 * and leaves the view hidden. play() starts the effect on the view's thread and shows it. stop()
 * stops the effect and hides the view again. release() recycles the displayed bitmap.
 */
package com.ralsaro.components;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ralsaro.RalsaroApplication;
import com.ralsaro.R;
import com.ralsaro.interfaces.ITile;
import com.ralsaro.model.Pattern;
import com.ralsaro.utils.ImageUtils;
import com.ralsaro.utils.LogUtil;

import java.io.File;

public class WatermarkTile implements ITile {

    private ImageView mTileView;
    private int mId;
    private Effect mTileEffect;
    private File mTileFile;

    public WatermarkTile(ImageView watermarkTile, Pattern pattern, int id) {
        mTileView = watermarkTile;
        mId = id;
        mTileEffect = new FadeInFadeOutWatermark(watermarkTile, pattern, id);
    }
    @Override
    public int getId() {
        return mId;
    }

    @Override
    public void play() {

        // Posted so the effect start and visibility change run on the view's UI thread.
        mTileView.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(getClass(), "Start watermark tile id: " + mId);
                mTileEffect.start();
                mTileView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void pause() {
        mTileEffect.pause();
    }

    @Override
    public void stop() {
        mTileEffect.stop();
        mTileView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void release() {

        // Only a bitmap-backed drawable has a bitmap to recycle; any other drawable is left alone.
        if (mTileView.getDrawable() instanceof BitmapDrawable) {
            Bitmap photo = ((BitmapDrawable) mTileView.getDrawable()).getBitmap();

            if (photo != null) {
                photo.recycle();
            }
        }

        mTileView.setImageResource(R.color.red); // Just to have extra sign that bitmap was recycled.

        LogUtil.d(getClass(), "Recycle Watermark tile with Id: "+mId);
    }

    public void setTileFile(File tile, AQuery aq) {
        mTileFile = tile;

        // The tile size comes from the application-wide pattern for this view's context.
        Point tileSize = RalsaroApplication.sPattern.getTileSize(mTileView.getContext(), -1);
        Bitmap preview = ImageUtils.decodeBitmap(mTileFile.getPath(), tileSize.x, tileSize.y);
        mTileView.setImageBitmap(preview);
        // Hidden until play() makes it visible.
        mTileView.setVisibility(View.INVISIBLE);
    }
}
