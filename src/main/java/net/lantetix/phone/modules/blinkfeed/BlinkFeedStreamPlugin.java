package net.lantetix.phone.modules.blinkfeed;

import com.htc.blinkfeed.annotation.BlinkFeedPlugin;

import net.lantetix.ETStarCN.R;

/**
 * Registration only: the annotation makes LanteTixTimelineProvider the timeline source for this
 * plugin.
 */
@BlinkFeedPlugin(
        name = "LanteTix",
        label = R.string.full_app_name,
        icon = R.mipmap.ic_launcher,
        timelineProvider = LanteTixTimelineProvider.class
)
public class BlinkFeedStreamPlugin {
}
