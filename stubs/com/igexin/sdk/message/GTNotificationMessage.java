// Stand-in for the Getui push SDK (com.getui:sdk 2.x), which no registry serves: only the members the app calls; it never connects, so no client id or message arrives.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
