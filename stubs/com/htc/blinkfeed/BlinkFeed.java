// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
// requestTimeline is a short example of the host's part: it loads the plug-in's timeline provider (named by
// @BlinkFeedPlugin), injects its @Inject(name = "context") fields and asks it for the stories.
package com.htc.blinkfeed;

import android.content.Context;

import com.htc.blinkfeed.annotation.BlinkFeedPlugin;
import com.htc.blinkfeed.annotation.Inject;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.provider.TimelineProvider;

import java.lang.reflect.Field;

public final class BlinkFeed {
    private BlinkFeed() {
    }

    public static Timeline createTimeline() {
        return new Timeline();
    }

    /** The host's request for a plug-in's stories (on a worker thread, as the host does). */
    @SuppressWarnings("unchecked")
    public static Timeline requestTimeline(Context context, Class<?> pluginClass, String storyName) throws ReflectiveOperationException {
        BlinkFeedPlugin plugin = pluginClass.getAnnotation(BlinkFeedPlugin.class);
        TimelineProvider<Object> provider = (TimelineProvider<Object>) plugin.timelineProvider().getDeclaredConstructor().newInstance();
        for (Field field : provider.getClass().getFields()) {
            Inject inject = field.getAnnotation(Inject.class);
            if (inject != null && "context".equals(inject.name())) field.set(provider, context);
        }
        return provider.getTimeline(null, storyName, null);
    }
}
