// Stand-in for the media engine (com.intel.inde.mp), which no registry serves: not the engine itself.
package com.intel.inde.mp;

import com.intel.inde.mp.domain.Pair;
import com.intel.inde.mp.domain.Resolution;

/**
 * A video effect that a MediaComposer is given with addVideoEffect.
 */
public interface IVideoEffect {
    void setSegment(Pair<Long, Long> segment);

    void setInputResolution(Resolution resolution);

    void release();
}
