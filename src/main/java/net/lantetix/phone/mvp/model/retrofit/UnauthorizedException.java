/*
 * IOException thrown by ResponseInterceptor for status 401; getMessage returns one fixed text.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.io.IOException;

public class UnauthorizedException extends IOException {
    private final String message;

    public UnauthorizedException() {
        message = "網路授權失敗";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
