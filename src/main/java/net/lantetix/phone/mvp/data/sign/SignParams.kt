/*
 * Builds a request signature by joining appId, token, timestamp and userId with "#" and encoding
 * the result as MD5 through CryptoUtils.
 */
package net.lantetix.phone.mvp.data.sign

import net.lantetix.phone.util.CryptoUtils

class SignParams {

    /**
     * 應用程式ID
     */
    var appId = ""

    /**
     * etToken
     */
    var token = ""

    /**
     * 時間戳記
     */
    var timestamp: Long = 0

    var userId: Long = 0

    fun sign(): String {
        // For example, appId "a", token "t", timestamp 100 and userId 7 join to "a#t#100#7".
        val value = appId + "#" +
                token + "#" +
                timestamp + "#" +
                userId
        return CryptoUtils.encode(CryptoUtils.EncodeType.MD5, value)
    }

}
