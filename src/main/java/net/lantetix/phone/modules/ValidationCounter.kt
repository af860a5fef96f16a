package net.lantetix.phone.modules

import android.util.SparseBooleanArray

/**
 * Keeps the latest validation result per slot (an input index or an adapter position). It is
 * valid when no slot failed and at least [count] slots passed.
 */
class ValidationCounter(var count: Int = 0) {

    private val results = SparseBooleanArray()

    val isValid: Boolean
        get() {
            var passed = 0
            for (i in 0 until results.size()) {
                if (!results.valueAt(i)) {
                    return false
                }
                ++passed
            }
            return passed >= count
        }

    fun update(position: Int, valid: Boolean) {
        results.put(position, valid)
    }

    fun setResult(index: Int, valid: Boolean) = update(index, valid)

    fun hasError(): Boolean = !isValid

    /**
     * Drops the recorded results; count is kept.
     */
    fun reset() {
        results.clear()
    }
}
