// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
package com.htc.blinkfeed.data;

import java.util.ArrayList;
import java.util.List;

public class Timeline {
    private final List<Story> stories = new ArrayList<>();

    public void addStory(Story story) {
        stories.add(story);
    }

    /** The host's side: the stories the plug-in added, in order. */
    public List<Story> getStories() {
        return stories;
    }
}
