/*
 * Mutable holder pairing an integer code and message with optional data of type T.
 */
package com.jalderio.android.result;

public class Result<T> {
    public T data;
    public int code;
    public String message;

    public Result(int errorCode, String message, T data) {
        this.data = data;
        this.code = errorCode;
        this.message = message;
    }
}
