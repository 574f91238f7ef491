// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp.android;

import android.content.Context;
import android.view.Surface;

import com.intel.inde.mp.domain.ISurfaceWrapper;

/**
 * Keeps the context that the engine's objects are made in.
 */
public class AndroidMediaObjectFactory {
    private final Context mContext;

    public AndroidMediaObjectFactory(Context context) {
        mContext = context;
    }

    public static class Converter {
        public static ISurfaceWrapper convert(final Surface surface) {
            return new ISurfaceWrapper() {
                private final Surface mSurface = surface;
            };
        }
    }
}
