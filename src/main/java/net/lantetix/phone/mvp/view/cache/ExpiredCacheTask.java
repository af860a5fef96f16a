/*
 * Prunes cached ad and video files and their download-time records in the background. The
 * constructor gathers two cache managers and three preference stores and removes one app
 * preference key. The background step empties the state store, and unless skipCleanup is set, it
 * deletes files with a missing or stale download time from the ad and video cache directories and
 * prunes the matching preference stores. It then clears cached images. The file loop returns early
 * once the task is cancelled.
 */
package net.lantetix.phone.mvp.view.cache;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import net.lantetix.phone.helper.CacheDirUtils;
import net.lantetix.phone.helper.ImageUtils;
import net.lantetix.phone.modules.AdCacheManager;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.IEtPreference.Preference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;

public class ExpiredCacheTask extends AsyncTask<Void, Void, Void> {

    private WeakReference<Context> contextRef;
    private AdCacheManager adCacheManager;
    private AdCacheManager videoCacheManager;
    /**
     * When true, only the state store and the cached images are cleared; cache files and their
     * records are left alone.
     */
    private boolean skipCleanup;
    private Preference adPreference;
    private Preference videoPreference;
    private Preference statePreference;

    public ExpiredCacheTask(Context context, boolean skipCleanup) {
        this.skipCleanup = skipCleanup;
        this.contextRef = new WeakReference<>(context);
        this.adCacheManager = new AdCacheManager(context, 1);
        this.videoCacheManager = new AdCacheManager(context, 0);

        IEtPreference preferenceHolder = ProviderRegistry.INSTANCE.getPreference();
        this.adPreference = preferenceHolder.getAdPreference().getPreference();
        this.videoPreference = preferenceHolder.getVideoPreference().getPreference();
        this.statePreference = preferenceHolder.getAdCoverPreference().getPreference();

        // This runs on the thread that builds the task, not in the background step, so the key is
        // removed even if the task never executes.
        preferenceHolder.getAppPreference().getPreference().remove("file_download_date");
    }

    @Override
    protected Void doInBackground(Void... params) {
        return cleanExpired(params);
    }

    protected Void cleanExpired(Void... params) {
        Context context = contextRef.get();
        // If the weak context is already gone, nothing is cleared at all, not even the state
        // store.
        if (context == null) return null;

        long currentTime = DateTimeHelper.nowMillis();
        boolean skipCleanup = this.skipCleanup;

        // This runs before the skipCleanup check, so it happens on every run that has a context.
        clearStatePreference();

        if (!skipCleanup) {
            removeExpiredFiles(CacheDirUtils.getAdCacheDirPath(context), adCacheManager, adPreference, currentTime);
            removeExpiredFiles(CacheDirUtils.getVideoCacheDirPath(context), videoCacheManager, videoPreference, currentTime);
            removeExpiredPrefs(adPreference, currentTime);
            removeExpiredPrefs(videoPreference, currentTime);
        }

        // The context is read once more for the image cleanup, then the reference is dropped.
        ImageUtils.clearCacheImages(contextRef.get());
        contextRef.clear();

        return null;
    }

    private void removeExpiredFiles(String dirPath, AdCacheManager cacheManager, Preference adPreference, long currentTime) {
        if (dirPath == null) return;

        File cacheDir = new File(dirPath);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) return;

        String[] names = cacheDir.list();
        if (names != null && names.length > 0) {
            int count = names.length;
            for (int idx = 0; idx < count; idx++) {
                if (isCancelled()) {
                    return;
                }
                String name = names[idx];
                if (name == null) continue;
                // This is 12 hours in milliseconds, compared against the gap from nowMillis.
                long minExpiredTime = 43200000L;

                // The cache manager maps each file name to the preference key that stores its
                // download time.
                String prefKey = cacheManager.buildPrefKey(name);

                long downloadTime = adPreference.getLong(prefKey, 0);
                // getLong's default of 0 is what a file with no stored record yields, and
                // non-positive stored values fall into the same branch.
                if (downloadTime <= 0) {
                    //  沒有下載時間記錄也刪掉；這樣多餘的檔案才會被清掉？
                    File file = new File(cacheDir, name);
                    if (file.delete()) {
                        Logger.logDebug("ClearExpiredCacheTask", "delete file: " + name);
                    }
                    continue;
                }

                // For example, a file downloaded at T and checked at T plus 13 hours has a gap
                // above 12 hours, so it goes; at T plus 11 hours it stays. The key is removed even
                // when the file delete fails.
                if (currentTime - downloadTime > minExpiredTime) {
                    File file = new File(cacheDir, name);
                    if (file.delete()) {
                        Logger.logDebug("ClearExpiredCacheTask", "delete file: " + name);
                    }

                    //  remove the associate URL record
                    adPreference.remove(prefKey);
                }
            }
        }
    }

    private void removeExpiredPrefs(Preference adPreference, long currentTime) {
        Map<String, ?> all = adPreference.getAll();
        if (all == null) return;

        Iterator<? extends Map.Entry<String, ?>> iterator = all.entrySet().iterator();
        Map.Entry<String, ?> item = null;
        String key;
        Object value;
        // Records here expire after 24 hours, twice the file limit.
        long minExpiredTime = 86400000L;
        while (iterator.hasNext()) {
            item = iterator.next();

            key = item.getKey();
            if (key == null) continue;

            // Only keys that start with this prefix are treated as dated records; their value is
            // cast to long and removed once older than 24 hours. Any other key is logged and
            // removed regardless of age.
            if (key.indexOf("et_video_url_hash", 0) == 0) {
                value = item.getValue();
                long downloadTime = (long) value;
                if (currentTime - downloadTime > minExpiredTime) {
                    adPreference.remove(key);
                }
            } else {
                value = item.getValue();
                Logger.logDebug("ClearExpiredCacheTask", "[removeExpiredPref] old cache: ", key, ": ", value.toString());
                adPreference.remove(key);
            }
        }
    }

    private void clearStatePreference() {
        // Empties the whole store taken from the ad cover preference.
        statePreference.clear();
    }
}
