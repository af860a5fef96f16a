/*
 * Switch that turns on RetryPolicy's verbose retry logging; it is read once at class
 * initialization.
 */
package com.jalderio.android.retry;

public class LogFlags {
    static boolean enabled;
}
