// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp.domain;

/**
 * An output surface handed to the engine.
 */
public interface ISurfaceWrapper {
}
