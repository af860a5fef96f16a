/*
 * IOException thrown by ResponseInterceptor for statuses 500 to 599; getMessage returns one fixed
 * text.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.io.IOException;

public class ServerErrorException extends IOException {
    private final String message;

    public ServerErrorException() {
        message = "伺服器發生錯誤";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
