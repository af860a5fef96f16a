package io.privobex.android.sdk.base.internal.glide;

import android.os.Build;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the bytes behind a UrlKey and hands the stream, or the failure, to the callback given to
 * loadData(priority, callback).
 */
public class OkHttpFetcher implements DataFetcher<InputStream>, Callback {
    private final Call.Factory callFactory;
    /**
     * Volatile because cancel() may run on a different thread from the one that set the call in
     * loadData(priority, callback).
     */
    private volatile Call call;
    private final HttpUrl url;
    private DataFetcher.DataCallback<? super InputStream> callback;

    ResponseBody responseBody;
    InputStream stream;

    public OkHttpFetcher(Call.Factory callFactory, UrlKey url) {
        this.callFactory = callFactory;
        this.url = url.getUrl();
    }

    /**
     * Either field may still be null if no response arrived. The stream is closed before the body
     * it wraps.
     */
    @Override
    public void cleanup() {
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
    public void cancel() {
        // The field is read once, so the null check and the cancel act on the same object.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super InputStream> callback) {
        Request request = new Request.Builder().url(this.url).build();

        this.callback = callback;
        call = this.callFactory.newCall(request);

        // On API 26 the call is executed synchronously instead of being enqueued.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            call.enqueue(this);
            return;
        }

        // Both outcomes go through the same two callbacks as the enqueued path, so the caller sees
        // one contract on every API level.
        try {
            onResponse(call, call.execute());
        } catch (IOException e) {
            onFailure(call, e);
        } catch (ClassCastException e) {
            // A framework bug on O surfaces as a ClassCastException; report it as a failure.
            IOException wrapper = new IOException("Workaround for framework bug on O", e);
            onFailure(call, wrapper);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (Log.isLoggable("OkHttpFetcher", Log.DEBUG)) {
            Log.d("OkHttpFetcher", "OkHttp failed to obtain result", e);
        }

        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is kept for both success and error responses so cleanup() can close it later.
        responseBody = response.body();
        if (response.isSuccessful()) {
            // Content length of the body, passed along with its stream
            long contentLength = responseBody.contentLength();
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
            callback.onDataReady(stream);
        } else {
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

}
