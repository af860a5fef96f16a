/*
 * Returns the shared Cast framework context, creating it from the given context when none exists
 * yet; any exception is logged and gives null.
 */
package net.lantetix.phone.util

import android.content.Context
import com.google.android.gms.cast.framework.CastContext

object CastUtil {

    private val TAG = CastUtil::class.java.simpleName

    fun getCastContext(context: Context): CastContext? {
        var ctx: CastContext? = null
        try {
            ctx = CastContext.getSharedInstance() ?: CastContext.getSharedInstance(context)
        } catch (e: Exception) {
            Logger.logError(TAG, "[getSharedInstance]: " + e.message)
        }

        return ctx
    }
}
