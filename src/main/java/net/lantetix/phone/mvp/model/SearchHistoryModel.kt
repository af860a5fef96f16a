/*
 * Keeps the most recent search texts, newest first and capped at maxSize, and can pad them with
 * default entries. hasMessage adds a valid text despite its name. sendMessages feeds texts from
 * messages through hasMessage. getMessageIds reads the stored list back.
 */
package net.lantetix.phone.mvp.model

import io.privobex.android.sdk.messaging.Message
import net.lantetix.phone.util.CommonUtils

class SearchHistoryModel(logTag: String, private val defaultMessageArray: Array<String>) : BaseModel(logTag), MessageStore {

    /**
     * maxSize lives in the companion, so it is shared by every instance.
     */
    private val messages = ArrayList<String>(maxSize)

    override fun clear() {
        messages.clear()
    }

    /**
     * When the list is full, the oldest (last) entry is evicted before the new one goes to the
     * front. Duplicates are not checked.
     */
    override fun hasMessage(message: String): Boolean {
        if (!CommonUtils.isEmptyOrInvalid(message)) {
            if (messages.size == maxSize) {
                messages.removeAt(maxSize - 1)
            }
            messages.add(0, message)
            return true
        }
        return false
    }

    /**
     * Stops after maxSize accepted texts. Because each one is prepended, inputs A, B, C end up
     * stored as C, B, A.
     */
    override fun sendMessages(messages: Array<Message?>?): Boolean {
        if (messages != null && messages.isNotEmpty()) {
            var count = 0
            var message: Message?
            var text: String?
            for (m in messages) {
                message = m
                text = message?.text
                if (text != null && hasMessage(text)) {
                    count++
                    if (count == maxSize) {
                        break
                    }
                }
            }
            return count > 0
        }
        return false
    }

    /**
     * Example: with stored [X] and defaults [D1, D2, D3], this returns [X, D1, D2]. When nothing
     * is stored, every default is returned, uncapped.
     */
    override fun getMessageIds(fillWithDefaults: Boolean): List<String> {
        if (fillWithDefaults && defaultMessageArray.isNotEmpty() && messages.size < maxSize) {
            if (!messages.isEmpty()) {
                val combined = ArrayList(messages)
                var countLeft: Int
                for (defaultMsg in defaultMessageArray) {
                    countLeft = maxSize - combined.size
                    if (countLeft <= 0) {
                        break
                    }
                    combined.add(defaultMsg)
                }
                return combined
            }

            // when storage is empty, just return default messages
            return defaultMessageArray.toList()
        }
        return messages
    }

    companion object {
        private var maxSize = 3
    }

}
