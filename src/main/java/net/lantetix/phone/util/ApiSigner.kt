/*
 * Joins two fixed key constants, the literal app, and the token bean's account and accountToken
 * into one query-style string, then returns its SHA256 hash from CryptoUtils.
 */
package net.lantetix.phone.util

import net.lantetix.phone.mvp.provider.ProviderRegistry

object ApiSigner {

    fun buildSignature(): String {
        val memberX = ProviderRegistry.memberX
        val token = memberX.fixedBean
        val sb = StringBuilder(256)
        val secret_key1 = "YOUR_SECRET_KEY1"
        val secret_key2 = "YOUR_SECRET_KEY2"
        sb.append("secret_key1")
        sb.append("=")
        sb.append(secret_key1)
        sb.append("&")
        sb.append("secret_key2")
        sb.append("=")
        sb.append(secret_key2)
        sb.append("&")
        sb.append("secret")
        sb.append("=")
        sb.append("app")
        // Nothing separates app, account and accountToken, so account A with token T ends the
        // string as secret=appAT.
        sb.append(token.account)
        sb.append(token.accountToken)

        return CryptoUtils.encode(CryptoUtils.EncodeType.SHA256, sb.toString())
    }

}
