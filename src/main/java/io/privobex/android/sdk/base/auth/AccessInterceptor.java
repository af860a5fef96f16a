package io.privobex.android.sdk.base.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the server whether a request is made by a guest or by a member.
 */
public class AccessInterceptor implements Interceptor {
    private final ChatroomAccess access;

    public AccessInterceptor(ChatroomAccess access) {
        this.access = access;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("X-Access-Type", access == ChatroomAccess.GUEST ? "GUEST" : "MEMBER")
                .build();
        return chain.proceed(request);
    }
}
