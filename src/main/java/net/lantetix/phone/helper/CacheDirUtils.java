/*
 * Resolves the app cache directory path and subfolders beneath it under "/LanteTix/", creating
 * each subfolder on its first request. Each path is kept in a static field after the first
 * success. A failed lookup leaves the field null, so the next call tries again. None of the fields
 * are synchronized.
 */
package net.lantetix.phone.helper;

import android.content.Context;

import java.io.File;

import net.lantetix.phone.util.Logger;

public class CacheDirUtils {

	public static String LOG_TAG = "g";

	/**
	 * A null here means the path is not yet resolved or its last attempt failed.
	 */
	private static String cachePath;
	private static String adCachePath;
	private static String videoCachePath;
	private static String launchCachePath;

	public static String getCacheDirPath(Context context) {
		if (cachePath == null) {
			File f = context.getCacheDir();
			if (f != null) {
				String absolutePath = f.getAbsolutePath();
				// Drops a trailing slash so subfolders can be appended as "/LanteTix/..." without
				// doubling it. For example, "/a/cache/" becomes "/a/cache".
				if (absolutePath.endsWith(String.valueOf('/'))) {
					cachePath = absolutePath.substring(0, absolutePath.length()-1);
				} else {
					cachePath = absolutePath;
				}
			} else {
				Logger.logWarn(LOG_TAG, "[getCacheDirPath] get cache file dir fail...");
			}
		}

		return cachePath;
	}

	public static String getAdCacheDirPath(Context context) {
		if (adCachePath == null) {
			String cacheDirPath = getCacheDirPath(context);
			if (cacheDirPath != null) {
				// createDir returns null when it cannot make the folder, which keeps adCachePath
				// null so a later call retries.
				adCachePath = createDir(cacheDirPath + "/LanteTix/ad");
			}
		}

		return adCachePath;
	}

	public static String getVideoCacheDirPath(Context context) {
		if (videoCachePath == null) {
			String cacheDirPath = getCacheDirPath(context);
			if (cacheDirPath != null) {
				videoCachePath = createDir(cacheDirPath + "/LanteTix/video");
			}
		}

		return videoCachePath;
	}

	public static String getLaunchCacheDirPath(Context context) {
		if (launchCachePath == null) {
			String cacheDirPath = getCacheDirPath(context);
			if (cacheDirPath != null) {
				launchCachePath = createDir(cacheDirPath + "/LanteTix/launch");
			}
		}

		return launchCachePath;
	}

	private static final int PLAYER_CACHE_TYPE_NONE = 0;
	private static final int PLAYER_CACHE_TYPE_NEVENT = 1;

	/**
	 * Type 0 returns null without reading the cache dir. Type 1 appends "/LanteTix/nevent", and any
	 * other type returns the bare cache dir. This method never creates the directory.
	 */
	public static String getPlayerCacheDirPath(Context context, int type) {
		String dirPath = null;
		if (type == PLAYER_CACHE_TYPE_NONE) {
			Logger.logDebug(LOG_TAG, "[getPlayerCacheDirPath] cacheType is none!!");
			return dirPath;
		}

		dirPath = getCacheDirPath(context);
		if (type == PLAYER_CACHE_TYPE_NEVENT) {
			dirPath += "/LanteTix/nevent";
		}

		return dirPath;
	}

	private static String createDir(String path) {
		File f = new File(path);
		try {
			// An existing directory is reused; a plain file at the path makes mkdirs fail, so null
			// is returned.
			if (!(f.exists() && f.isDirectory())) {
				if ( f.mkdirs() ) {
					Logger.logDebug(LOG_TAG, "[createDir] create: " + f.getAbsolutePath());
				} else {
					Logger.logWarn(LOG_TAG, "[createDir] create fail: " + f.getAbsolutePath());
					path = null;
				}
			} else {
				Logger.logDebug(LOG_TAG, "[createDir] dir exists: " + f.getAbsolutePath());
			}
		} catch (SecurityException e) {
			Logger.logError(LOG_TAG, "[createDir] ", e);
		}

		return path;
	}
}
