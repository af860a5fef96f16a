/*
 * IOException thrown before a request is sent when connectivity is reported as down; getMessage
 * returns one fixed text.
 */
package net.lantetix.phone.mvp.model.retrofit;

import java.io.IOException;

public class NoConnectionException extends IOException {
    private final String message;

    public NoConnectionException() {
        message = "請檢查網路連線是否正常";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
