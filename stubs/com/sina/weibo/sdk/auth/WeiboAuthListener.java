// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk:core), which no registry serves: only the members the app calls; sign-in and requests always fail with a WeiboException.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
