/*
 * Reads strings and string arrays from the application context's resources; an unknown id throws
 * Resources.NotFoundException.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context

class ResourceProviderImpl(private val applicationContext: Context) : IEtStringRes {

    override fun getString(stringResId: Int): String {
        return applicationContext.resources.getString(stringResId)
    }

    override fun getStringArray(stringArrayResId: Int): Array<String> {
        return applicationContext.resources.getStringArray(stringArrayResId)
    }
}
