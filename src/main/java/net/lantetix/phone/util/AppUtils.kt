package net.lantetix.phone.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import java.util.Locale

/**
 * Small string helpers shared by the app: request/log tags, masking of member accounts and
 * number formatting.
 */
object AppUtils {

    /**
     * Joins the parts with "_". For example, ("menu", 42) gives "menu_42".
     */
    fun joinTags(vararg tags: Any?): String = tags.joinToString("_")

    /**
     * Log prefix for API requests. For example, "live_list" gives "[API]live_list".
     */
    fun requestTag(tag: String): String = "[API]$tag"

    fun webRequestTag(tag: String): String = "[WEB]$tag"

    fun adClickRequestTag(tag: String): String = "[AD_CLICK]$tag"

    /**
     * Keeps the first three characters of the name part and the whole domain. For example,
     * "member@example.com" gives "mem***@example.com". Text without "@" is masked as a whole.
     */
    fun maskEmail(email: String): String {
        val at = email.indexOf('@')
        val name = if (at < 0) email else email.substring(0, at)
        val shown = minOf(3, name.length)
        return name.substring(0, shown) + "*".repeat(name.length - shown) + (if (at < 0) "" else email.substring(at))
    }

    /**
     * Keeps the first four and the last three digits. For example, "0912345678" gives
     * "0912***678". Numbers of seven digits or fewer are returned as they are.
     */
    fun maskPhone(phone: String): String {
        if (phone.length <= 7) {
            return phone
        }
        return phone.substring(0, 4) + "*".repeat(phone.length - 7) + phone.substring(phone.length - 3)
    }

    /**
     * Counts from ten thousand up are shown in units of ten thousand with one decimal. For
     * example, 12345 with unit "萬" gives "1.2萬" and 9999 gives "9999".
     */
    fun formatCount(count: Int, tenThousandUnit: String): String {
        if (count < 10000) {
            return count.toString()
        }
        return String.format(Locale.US, "%.1f", count / 10000.0) + tenThousandUnit
    }

    /**
     * For example, ('0', 3, "7") gives "007". Longer text is returned unchanged.
     */
    fun padLeft(padChar: Char, length: Int, text: String): String = text.padStart(length, padChar)

    fun copyToClipboard(context: Context, label: String, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }
}
