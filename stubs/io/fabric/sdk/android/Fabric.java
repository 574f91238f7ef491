// Stand-in for the Fabric crash reporting SDK, which is not rebuilt: it keeps the kits it is
// given and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private static Fabric sInstance;
    private final Kit[] mKits;

    private Fabric(Kit[] kits) {
        mKits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // Each call replaces the instance, unlike Fabric, which keeps the first.
        sInstance = new Fabric(kits);
        return sInstance;
    }
}
