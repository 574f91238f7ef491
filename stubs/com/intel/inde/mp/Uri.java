// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

/**
 * A media location, kept as the path string it is given.
 */
public class Uri {
    private final String mString;

    public Uri(String string) {
        mString = string;
    }

    public String getString() {
        return mString;
    }

    @Override
    public String toString() {
        return mString;
    }
}
