// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
package com.htc.blinkfeed;

import com.htc.blinkfeed.data.Timeline;

public final class BlinkFeed {
    private BlinkFeed() {
    }

    public static Timeline createTimeline() {
        return new Timeline();
    }
}
