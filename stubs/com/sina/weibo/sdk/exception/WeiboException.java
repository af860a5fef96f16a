// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk:core), which no registry serves: only the members the app calls; sign-in and requests always fail with a WeiboException.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
