// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
package com.htc.blinkfeed.data;

public class User {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
