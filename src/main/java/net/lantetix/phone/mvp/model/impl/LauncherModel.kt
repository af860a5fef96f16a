/*
 * Decides which launcher background and foreground images to show, as a LoadSource, and keeps
 * their downloaded file paths. The current pair of paths lives in cachedSource, which starts from
 * the app preference and is rewritten by displaySource whenever both paths are non-blank.
 * loadSource answers from that pair. loadSourceFor reuses the pair when both URLs map to the
 * stored paths; otherwise it downloads both images, writes them to files, records the new paths
 * and deletes the files they replace. When either path is missing the result falls back to
 * RESOURCE.
 */
package net.lantetix.phone.mvp.model.impl

import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import net.lantetix.phone.mvp.contract.LoadSourceRepo
import net.lantetix.phone.mvp.contract.LoadSourceRepo.LoadSource
import net.lantetix.phone.mvp.model.api.MiscApi
import net.lantetix.phone.mvp.model.api.CommonFeatureApi
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.FileCache
import net.lantetix.phone.util.Logger
import okhttp3.ResponseBody

/**
 *
 * Control how app load app's launcher image.
 *
 */
class LauncherModel(
    private val cacheDirPath: String,
    private val preference: IEtPreference = ProviderRegistry.preference,
    private val apiModel: MiscApi = CommonFeatureApi(TAG)
) : LoadSourceRepo {

    /**
     * 紀錄目前使用 file 路徑，如果 server 回傳相同，則不需要重新下載 file。
     */
    private var cachedSource: Pair<String, String>? = preference.getAppPreference().run {
        getLaunchBgCache() to getLaunchFgCache()
    }.takeIf {
        // Kept only when both stored paths are non-blank, so a half-saved pair counts as no cache.
        !it.first.isBlank() && !it.second.isBlank()
    }

    override val range: Pair<String, String>?
        get() = cachedSource

    /**
     * Emits CACHE when both cached paths exist, otherwise RESOURCE.
     */
    override fun loadSource(): Single<LoadSource> {
        Logger.logDebug(TAG, "[requestCache]")
        return displaySource(LoadSource.CACHE, cachedSource?.first, cachedSource?.second)
    }

    override fun loadSourceFor(bgUrl: String, fgUrl: String): Single<LoadSource> {

        // A blank URL skips the download and answers from whatever cache is held.
        val isIllegal = isIllegalUrl(bgUrl, fgUrl)
        if (isIllegal) {
            Logger.logWarn(TAG, "[requestRemote] illegal urls: $bgUrl, $fgUrl")
            return displaySource(LoadSource.CACHE, cachedSource?.first, cachedSource?.second)
        } else if (cachedSource?.let {
                //
                // 若網址沒變，且相同網址的 cache file 存在，就不需要下載 file。
                //
                isCacheValid(bgUrl, it.first, "bg") && isCacheValid(fgUrl, it.second, "Fg")
            } == true) {
            // Reached only when each URL, run through FileCache.getCachePath with its type, gives
            // exactly the stored path. The type strings "bg" and "Fg" must match those passed to
            // byte2File, or this never hits.
            Logger.logDebug(TAG, "[requestRemote] cache exists, try to display cache")
            return displaySource(LoadSource.CACHE, cachedSource?.first, cachedSource?.second)
        }

        Logger.logDebug(TAG, "[requestRemote]")
        // Both downloads run together. If either fails, the zip fails and the error reaches the
        // subscriber, leaving cachedSource and the preference unchanged.
        return Single.zip(
            apiModel.getService().getGeoCodeRaw("bg_launch_screen", bgUrl), // bg
            apiModel.getService().getGeoCodeRaw("fg_launch_screen", fgUrl), // fg
            BiFunction { bgBody: ResponseBody, fgBody: ResponseBody ->
                Logger.logDebug(TAG, "[requestRemote][downloadFile] ok")
                bgBody.bytes() to fgBody.bytes()
            }
        ).flatMap(Function { (bgByte, fgByte): Pair<ByteArray, ByteArray> ->
            Single.zip(
                byte2File("bg", bgUrl, bgByte),
                byte2File("Fg", fgUrl, fgByte),
                BiFunction { bgFilePath: String, fgFilePath: String ->
                    Logger.logDebug(TAG, "[requestRemote][byte2File] ok")
                    bgFilePath to fgFilePath
                }
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }).flatMap(Function { (bgFilePath, fgFilePath): Pair<String, String> ->
            Single.create(SingleOnSubscribe<Pair<String, String>> {
                //
                // 將新的有效路徑存入紀錄。
                //
                if (bgFilePath.isNotBlank() && fgFilePath.isNotBlank()) {
                    // Both files were written, so record them; this also deletes the files they
                    // replace.
                    saveCache(bgFilePath, fgFilePath)
                } else {
                    // One write failed, so drop whichever file was written and keep the old pair
                    // recorded. displaySource then gets a blank path and emits RESOURCE.
                    deleteDisuseFile(bgFilePath)
                    deleteDisuseFile(fgFilePath)
                }
                it.onSuccess(bgFilePath to fgFilePath)
            })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }).flatMap(Function { (bgFilePath, fgFilePath): Pair<String, String> ->
            Logger.logDebug(TAG, "[requestRemote] download completed, try to display cache")
            displaySource(LoadSource.REMOTE, bgFilePath, fgFilePath)
        })
    }

    private fun isIllegalUrl(bgUrl: String, fgUrl: String): Boolean {
        return bgUrl.isBlank() || fgUrl.isBlank()
    }

    /**
     * 將 loading page 資源路徑存入紀錄，並且發出顯示資源之訊號。
     */
    private fun displaySource(
        loadSource: LoadSource,
        bgPath: String?,
        fgPath: String?
    ): Single<LoadSource> {
        // A null or blank path means there is no usable image, so cachedSource is left as it was.
        return if (bgPath.isNullOrBlank() || fgPath.isNullOrBlank()) {
            Logger.logDebug(TAG, "[displaySource] ${LoadSource.RESOURCE}")
            Single.just(LoadSource.RESOURCE)
        } else {
            Logger.logDebug(TAG, "[displaySource] $loadSource")
            // On the download path this runs after saveCache, so saveCache still sees the old pair
            // when it picks files to delete.
            cachedSource = bgPath to fgPath
            Single.just(loadSource)
        }
    }

    /**
     * 比對 app 內暫存的網址與最新網址，看看有沒有更新。
     */
    private fun isCacheValid(url: String, path: String, type: String): Boolean {
        // If the server sends the same bg URL as last time, the derived path equals the stored one
        // and no download happens.
        return FileCache.getCachePath(cacheDirPath, url, type) == path
    }

    /**
     * 將 bg, fg 的暫存路徑存入紀錄。
     */
    private fun saveCache(bgPath: String, fgPath: String) {
        // cachedSource still holds the previous pair here. An old file is deleted only when its
        // path differs from the new one, because an equal path names the file just written.
        if (cachedSource != null) {
            if (bgPath != cachedSource?.first) {
                deleteDisuseFile(cachedSource?.first)
            }
        }
        preference.getAppPreference().apply {
            setLaunchBgCache(bgPath)
        }
        if (cachedSource != null) {
            if (fgPath != cachedSource?.second) {
                deleteDisuseFile(cachedSource?.second)
            }
        }
        preference.getAppPreference().apply {
            setLaunchFgCache(fgPath)
        }
    }

    private fun byte2File(type: String, url: String, bytes: ByteArray): Single<String> {
        return Single.create(SingleOnSubscribe<String> {
            val path = FileCache.getCachePath(cacheDirPath, url, type)
            // A null from saveBytes becomes an empty string, which the caller treats as a failed
            // write.
            val filePath = FileCache.saveBytes(path, bytes) ?: ""
            it.onSuccess(filePath)
        })
    }

    /**
     * 移除舊的的暫存檔案
     */
    private fun deleteDisuseFile(path: String?) {
        // Null or blank paths, from failed writes or an empty cache, are skipped.
        if (path.isNullOrBlank()) return

        Logger.logDebug(TAG, "[deleteDisuseFile] $path")
        // The emitter is never signalled. Subscribing only runs the deletion on the io scheduler,
        // and nothing waits for it.
        Single.create(SingleOnSubscribe<String> {
            FileCache.deleteFile(path)
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe()
    }

    companion object {

        private val TAG = LauncherModel::class.java.simpleName

    }

}
