/*
 * Package-level switch that enables CallManager's debug logging of failed calls.
 */
package com.jalderio.android.http;

public class HttpLogFlags {
    static boolean enabled;
}
