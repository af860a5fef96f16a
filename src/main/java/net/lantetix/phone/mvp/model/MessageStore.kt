/*
 * Stores messages by string id, with operations to query, send arrays of nullable messages and
 * clear them.
 */
package net.lantetix.phone.mvp.model

import io.privobex.android.sdk.messaging.Message

interface MessageStore {

    fun getMessageIds(refresh: Boolean): List<String>?

    fun hasMessage(messageId: String): Boolean

    fun sendMessages(toSend: Array<Message?>?): Boolean

    fun clear()

}
