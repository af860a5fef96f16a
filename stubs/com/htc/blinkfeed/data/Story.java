// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
package com.htc.blinkfeed.data;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Story {
    public enum Type {
        LINK
    }

    private final Cover cover = new Cover();
    private final User publisher = new User();
    private final List<String> filters = new ArrayList<>();
    private String id;
    private String title;
    private long created;
    private Type type;
    private boolean highlight;
    private Intent action;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void addFilter(String filter) {
        filters.add(filter);
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setAction(Intent action) {
        this.action = action;
    }

    public Cover getCover() {
        return cover;
    }

    public User getPublisher() {
        return publisher;
    }

    // The host's side: what it shows of a story.
    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Intent getAction() {
        return action;
    }
}
