package io.privobex.android.sdk.base.internal.glide;

import android.os.Build;
import android.util.Log;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a.d_2;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.ad;
import okhttp3.e_2;
import okhttp3.f_2;
import okhttp3.t;

/**
 * Fetches the bytes behind a UrlKey and hands the stream, or the failure, to the callback given to
 * a(priority, callback).
 */
public class OkHttpFetcher implements d_2<InputStream>, f_2 {
    private final e_2.a_2 callFactory;
    /**
     * Volatile because b() may run on a different thread from the one that set the call in
     * a(priority, callback).
     */
    private volatile e_2 call;
    private final t url;
    private d_2.a_2<? super InputStream> callback;

    ad responseBody;
    InputStream stream;

    public OkHttpFetcher(e_2.a_2 callFactory, UrlKey url) {
        this.callFactory = callFactory;
        this.url = url.getUrl();
    }

    /**
     * Either field may still be null if no response arrived. The stream is closed before the body
     * it wraps.
     */
    @Override
    public void a() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void b() {
        // The field is read once, so the null check and the cancel act on the same object.
        e_2 local = call;
        if (local != null) {
            local.c();
        }
    }

    @Override
    public Class<InputStream> c() {
        return InputStream.class;
    }

    @Override
    public com.bumptech.glide.load.a_2 d() {
        return com.bumptech.glide.load.a_2.REMOTE;
    }

    @Override
    public void a(g_2 priority, d_2.a_2<? super InputStream> callback) {
        aa request = new aa.a_2().a(this.url).b();

        this.callback = callback;
        call = this.callFactory.a(request);

        // On API 26 the call is executed synchronously instead of being enqueued.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            call.a(this);
            return;
        }

        // Both outcomes go through the same two callbacks as the enqueued path, so the caller sees
        // one contract on every API level.
        try {
            a(call, call.b());
        } catch (IOException e) {
            a(call, e);
        } catch (ClassCastException e) {
            // A framework bug on O surfaces as a ClassCastException; report it as a failure.
            IOException wrapper = new IOException("Workaround for framework bug on O", e);
            a(call, wrapper);
        }
    }

    @Override
    public void a(e_2 call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        callback.a(e);
    }

    @Override
    public void a(e_2 call, ac response) throws IOException {
        // The body is kept for both success and error responses so a() can close it later.
        responseBody = response.h();
        if (response.d()) {
            // Content length of the body, passed along with its stream
            long contentLength = responseBody.b();
            stream = com.bumptech.glide.h.c_2.a(responseBody.d(), contentLength);
            callback.a(stream);
        } else {
            callback.a(new com.bumptech.glide.load.e_2(response.e(), response.c()));
        }
    }

}
