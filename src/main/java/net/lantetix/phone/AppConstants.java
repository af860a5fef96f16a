/*
 * Holds one shared request code, 10100, boxed as an Integer.
 */
package net.lantetix.phone;

/**
 * 把需要持久的變數或常數集中在這個檔案
 */
public final class AppConstants {

    public static final Integer requestCode = 10100;
}
