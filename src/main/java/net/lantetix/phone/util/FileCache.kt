/*
 * Builds cache file paths from a source string and writes byte arrays to them at most once.
 * getCachePath joins a directory with a name made of the prefix, the source's hash code and the
 * extension from getFileExtension. saveBytes treats a file already at that path as cached.
 * Failures come back as null from saveBytes or false from deleteFile, not as exceptions.
 */
package net.lantetix.phone.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileCache {

    private val TAG: String = FileCache::class.java.simpleName

    /**
     * Check if the file is in GIF format
     * @param fileName
     * @return true if the file is in GIF format, otherwise returns false
     */
    fun isGifFile(fileName: String): Boolean {
        // Matching ignores case and looks anywhere in the name, so "a.GIF" and "a.gif?x=1" both
        // return true.
        val format = fileName.toLowerCase()
        return format.contains(".gif")
    }

    /**
     * Get the file extensions of the file
     * @param path: a file path to get the extension
     * @return the file extension, or an empty string if no extensions are found
     */

    fun getFileExtension(path: String): String {
        // Text from the first '?' onward is dropped first, so "img/a.png?v=1.2" becomes
        // "img/a.png".
        var lastIdxOfPathSuffixBeforeQuery = path.indexOf('?')
        if (lastIdxOfPathSuffixBeforeQuery == -1) {
            lastIdxOfPathSuffixBeforeQuery = path.length
        }
        val pathWithoutQuery = path.substring(0, lastIdxOfPathSuffixBeforeQuery)
        val extensionPosition = pathWithoutQuery.lastIndexOf('.')

        // The extension keeps its dot. In "img/a.png" the dot at index 5 comes after the slash at
        // 3, giving ".png". With no dot, or a dot only in a directory name as in "d.v/f", the
        // result is "".
        return if (extensionPosition <= pathWithoutQuery.lastIndexOf('/')) "" else pathWithoutQuery.substring(extensionPosition, lastIdxOfPathSuffixBeforeQuery)
    }

    private fun buildFileName(source: String, prefix: String): String {
        // Prefix "img" and source "x/a.jpg" give "img_<hash>.jpg". The hash is a signed Int, so
        // the name may contain a minus sign.
        return prefix + "_" + source.hashCode() + getFileExtension(source)
    }
    fun getCachePath(cacheDirPath: String, source: String, prefix: String): String {
        return cacheDirPath + "/" + buildFileName(source, prefix)
    }

    fun saveBytes(fullFilePath: String, data: ByteArray): String? {
        val file = File(fullFilePath)
        var fout: FileOutputStream? = null
        var filePath: String? = null
        try {
            // An existing file counts as a cache hit and is returned unchanged, whatever data
            // holds.
            if (file.exists()) {
                Logger.logDebug(TAG, "[createFileByByteArray] file exists: $file")
                return file.absolutePath
            }

            if (!file.createNewFile()) {
                Logger.logWarn(TAG, "[createFileByByteArray] failed to create new file: $file")
                return null
            }

            Logger.logDebug(TAG, "[createFileByByteArray] create new file: $file")

            fout = FileOutputStream(file)
            fout.write(data)
            fout.flush()
            filePath = file.absolutePath
        } catch (e: Exception) {
            Logger.logError(TAG, "[createFileByByteArray] Error when saving image to cache. ", e)
            // The partly written file is removed so a later call does not take it as a cache hit.
            // filePath is still null here, so null is returned.
            try {
                val deleted = file.delete()
                if (deleted) {
                    Logger.logDebug(TAG, "[createFileByByteArray] delete temp file $file")
                }
            } catch (e2: SecurityException) {
            }

        } finally {
            try {
                fout?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return filePath
    }

    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        var result = false

        try {
            if (file.delete()) {
                Logger.logDebug(TAG, "[deleteFile] success to delete $filePath")
                result = true
            } else {
                Logger.logWarn(TAG, "[deleteFile] fail to delete $filePath")
            }
        } catch (e: SecurityException) {
            Logger.logDebug(TAG, e, "[deleteFile]")
        }
        return result
    }
}
