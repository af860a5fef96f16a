/*
 * Glide cache key for an image URL. The string is parsed into an HttpUrl for fetching and
 * equality, while its raw UTF-8 bytes feed the disk cache digest.
 */
package io.privobex.android.sdk.base.internal.glide;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import okhttp3.HttpUrl;

import okio.ByteString;

public class UrlKey implements Key {

    private final byte[] keyBytes;
    private final HttpUrl url;

    public UrlKey(String url) {
        this.url = HttpUrl.get(url);
        // The disk key uses the raw string, not the parsed URL, so URLs differing only in scheme
        // or host letter case match in memory but get separate disk entries.
        this.keyBytes = ByteString.encodeUtf8(url).toByteArray();
    }

    HttpUrl getUrl() {
        return this.url;
    }

    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(this.keyBytes);
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && this.getClass() == o.getClass()) {
            UrlKey urlKey = (UrlKey) o;
            // Equality goes by the parsed HttpUrl, consistent with hashCode below.
            return this.url != null?this.url.equals(urlKey.url):urlKey.url == null;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.url.hashCode();
    }

    public String toString() {
        return this.url.toString();
    }
}
