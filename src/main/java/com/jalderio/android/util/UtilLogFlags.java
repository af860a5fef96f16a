/*
 * Switch for JsonUtils warnings about missing keys; it starts false.
 */
package com.jalderio.android.util;

public class UtilLogFlags {
    static boolean enabled = false;
}
