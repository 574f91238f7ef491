// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp.android.graphics;

/**
 * The engine's one shared GL helper.
 */
public class EglUtil {
    private static final EglUtil sInstance = new EglUtil();

    private EglUtil() {
    }

    public static EglUtil getInstance() {
        return sInstance;
    }
}
