// Stand-in for the Getui push SDK (com.getui:sdk 2.x), which no registry serves: only the members the app calls; it never connects, so no client id or message arrives.
package com.igexin.sdk.message;

public class GTCmdMessage {
    private int action;

    public int getAction() {
        return action;
    }
}
