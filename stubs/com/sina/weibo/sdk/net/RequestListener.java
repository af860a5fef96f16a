// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk:core), which no registry serves: only the members the app calls; sign-in and requests always fail with a WeiboException.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
