/*
 * Keeps downloaded media as files in one cache directory, each named after a hash of its URL (or
 * of the URL plus a time), and stores each file's last access time in a preference store keyed by
 * that hash. writeCache and writeCacheWithTime write the bytes to a temp file, rename it into
 * place and then store the time. getCachePath and getCachePathByTime take the same URL (and time)
 * and rebuild the same name and key to get the path back. A preference entry whose file is gone is
 * dropped on lookup, and a hit refreshes the stored time.
 */
package net.lantetix.phone.modules;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.lantetix.phone.helper.CacheDirUtils;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;

public class AdCacheManager {
    /**
     * Maps prefixed hash keys to last access time in millis; a missing key reads as 0, which
     * lookups treat as not cached.
     */
    private IEtPreference.Preference prefStore;
    /**
     * Stays null if the directory helper returns null, and then every read and write returns null.
     */
    private String cacheDir = null;

    /**
     * adFlag 1 picks the ad preference and ad directory; any other value picks the video ones.
     */
    public AdCacheManager(Context context, int adFlag) {

        if (adFlag == 1) {
            prefStore = ProviderRegistry.INSTANCE.getPreference().getAdPreference().getPreference();
            cacheDir = CacheDirUtils.getAdCacheDirPath(context);
        } else {
            prefStore = ProviderRegistry.INSTANCE.getPreference().getVideoPreference().getPreference();
            cacheDir = CacheDirUtils.getVideoCacheDirPath(context);
        }

    }

    /**
     * The time is appended to the URL before hashing, so one URL cached at two times gives two
     * entries; pass the same time that was given to writeCacheWithTime.
     */
    public String getCachePathByTime(String videoUrl, long time) {
        String hash = buildTimeHash(videoUrl, time);
        return fetchAvailableCachePath(videoUrl, hash);
    }

    public String getCachePath(String videoUrl) {
        String hash = String.valueOf(videoUrl.hashCode());
        return fetchAvailableCachePath(videoUrl, hash);
    }

    /**
     * Returns an absolute path only when the preference holds a nonzero time for the hash and the
     * file still exists; otherwise null.
     */
    private String fetchAvailableCachePath(String videoUrl, String hash) {
        String preferKey = buildPrefKey(hash);

        // not exist in preference, means not exist in cache
        long key = prefStore.getLong(preferKey, 0L);
        if (key == 0) {
            return null;
        }

        // if cache dir not exist, return null
        if (cacheDir == null) {
            return null;
        }

        // build hashCode cache file
        String hashcodeFileName = buildCacheFileName(videoUrl, hash);
        if (hashcodeFileName == null) {
            Logger.logWarn("EtAdCacheMgr", "[fetchAvailableCachePath] illegal file: " + videoUrl);
            return null;
        }
        File cacheFile = new File(cacheDir, hashcodeFileName);

        // get path
        String path = null;
        if (cacheFile.exists()) {
            path = cacheFile.getAbsolutePath();
        }

        if (path == null) {
            // if not found, that means file not exist, remove preference
            Logger.logWarn("EtAdCacheMgr",
                    "[fetchAvailableCachePath] exists: ", cacheFile.exists(), ", preferKey: ", preferKey);
            // Dropping the stale key makes the next lookup for this hash stop at the preference
            // check.
            prefStore.remove(preferKey);
        } else {
            // update last access time in preference
            long now = DateTimeHelper.nowMillis();
            prefStore.putLong(preferKey, now);
        }

        return path;
    }

    private String buildCacheFileName(String ori, String cacheName) {
        String resultName = null;
        // The dot must follow the last slash before any query, so a dot in the host is no extension.
        int queryIndex = ori.indexOf("?");
        if (ori.lastIndexOf(".") > ori.lastIndexOf("/", queryIndex < 0 ? ori.length() : queryIndex)) {
            String fileName = ori.substring(0, ori.lastIndexOf("."));
            resultName = ori.replace(fileName, cacheName);
            if (resultName.contains("?")) {
                resultName = resultName.substring(0, resultName.indexOf("?"));
            }
        }
        return resultName;
    }

    private String buildTimeHash(String videoUrl, long time) {
        String hash = String.valueOf((videoUrl + time).hashCode());
        return hash;
    }

    public String writeCacheWithTime(String videoUrl, long time, byte[] bytes) {
        String hash = buildTimeHash(videoUrl, time);
        Logger.logDebug("EtAdCacheMgr",
                "[writeCache] (", videoUrl, " + ", time, ").hashCode() -> ", hash);
        return writeCacheFile(videoUrl, hash, bytes);
    }

    public String writeCache(String videoUrl, byte[] bytes) {
        String hash = String.valueOf(videoUrl.hashCode());
        Logger.logDebug("EtAdCacheMgr", "[writeCache] (", videoUrl, ").hashCode() -> ", hash);
        return writeCacheFile(videoUrl, hash, bytes);
    }

    /**
     * Returns the cached file's absolute path, or null if the URL is empty, there is no directory,
     * no name can be built or the final file is absent at the end.
     */
    private String writeCacheFile(String videoUrl, String hash, byte[] bytes) {
        if (TextUtils.isEmpty(videoUrl)) {
            return null;
        }

        // if cache dir not exist, don't build cache
        if (cacheDir == null) {
            return null;
        }

        // build hashCode cacheFile
        String hashcodeFileName = buildCacheFileName(videoUrl, hash);
        if (hashcodeFileName == null) {
            Logger.logWarn("EtAdCacheMgr", "[writeCache] illegal file: " + videoUrl);
            return null;
        }
        File cacheFile = new File(cacheDir, hashcodeFileName);
        // An existing file is returned as is, with no write and no change to its stored time.
        if (cacheFile.exists()) {
            Logger.logDebug("EtAdCacheMgr", "[writeCache] file exists: " + cacheFile);
        } else {
            // write to temp first
            String tempFileName = "et_video_cache_temp" + hashcodeFileName;
            File tempFile = writeToTemp(cacheDir, tempFileName, bytes);
            if (tempFile == null) {
                return null;
            }

            // rename file
            if (!cacheFile.exists()) {
                Logger.logDebug("EtAdCacheMgr",
                        "[writeCache] rename temp: ", tempFile, " to ", cacheFile);
                if (tempFile.renameTo(cacheFile)) {// rename tempFile to cacheFile
                    // Storing the time only after the rename means a failed write leaves no
                    // preference entry behind.
                    saveTimeToPrefer(hash);//write hashCode-time to prefer
                } else {
                    Logger.logWarn("EtAdCacheMgr",
                            "[writeCache] rename temp fail: ", tempFile, " to ", cacheFile);
                }
            } else {
                Logger.logDebug("EtAdCacheMgr", "[writeCache] file exists: ", cacheFile);
            }

            // delete temp
            if (tempFile.exists()) {
                if (tempFile.delete()) {
                    Logger.logWarn("EtAdCacheMgr", "[writeCache] delete temp done: " + tempFile);
                }
            }
            // A failed rename ends here, reporting null because no final file exists.
            if (!cacheFile.exists()) {
                return null;
            }
        }

        // return cache file path
        return cacheFile.getAbsolutePath();
    }

    /**
     * Copies the bytes in 1024-byte chunks and returns the file, or null if opening or writing
     * throws; both streams are closed in finally either way.
     */
    private File writeToTemp(String dir, String fileName, byte[] bytes) {
        File result = null;

        FileOutputStream fop = null;
        ByteArrayInputStream inputStream = null;
        try {
            File file = new File(dir, fileName);

            inputStream = new ByteArrayInputStream(bytes);
            fop = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int readLen;

            while (true) {
                readLen = inputStream.read(buffer);
                if (readLen == -1) {
                    break;
                }
                fop.write(buffer, 0, readLen);
            }

            fop.flush();

            Logger.logDebug("EtAdCacheMgr", "[writeToTemp] to disk: " + file.getAbsolutePath());

            if (file.exists()) {
                result = file;
            }

        } catch (FileNotFoundException e) {
            Logger.logWarn("EtAdCacheMgr", "[writeToTemp] : " + e);
        } catch (IOException e) {
            Logger.logWarn("EtAdCacheMgr", "[writeToTemp] : " + e);
        } finally {
            try {
                if (fop != null)
                    fop.close();
            } catch (IOException ignore) {
            }
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignore) {
            }
        }
        return result;
    }

    /**
     * Builds the same key that fetchAvailableCachePath reads, so a later lookup finds this entry.
     */
    private void saveTimeToPrefer(String hashcode) {
        long now = DateTimeHelper.nowMillis();
        String key = buildPrefKey(hashcode);
        prefStore.putLong(key, now);
        Logger.logDebug("EtAdCacheMgr", "[saveTimeToPrefer] to pref: ", key, ", time: ", now);
    }

    /**
     * Called here with a hash string; String.valueOf of an int holds no dot, so the key is the
     * prefix followed by the hash, e.g. "-42" gives "et_video_url_hash-42".
     */
    public String buildPrefKey(String url) {
        String removePostfixUrl = url;

        int lastDotIndex = url.lastIndexOf(".");
        if (lastDotIndex >= 0) {
            removePostfixUrl = url.substring(0, lastDotIndex);
        }

        StringBuilder builder = new StringBuilder();
        builder.append("et_video_url_hash");
        builder.append(removePostfixUrl);
        return builder.toString();
    }
}
