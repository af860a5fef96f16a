// Stand-in for the HTC BlinkFeed plugin SDK, which no registry serves: only the members the app calls; outside HTC Sense nothing loads the plugin.
package com.htc.blinkfeed.data;

public class Cover {
    private String lowQualityImage;
    private String normalQualityImage;
    private String highQualityImage;

    public void setLowQualityImage(String url) {
        lowQualityImage = url;
    }

    public void setNormalQualityImage(String url) {
        normalQualityImage = url;
    }

    public void setHighQualityImage(String url) {
        highQualityImage = url;
    }

    public String getHighQualityImage() {
        return highQualityImage;
    }
}
