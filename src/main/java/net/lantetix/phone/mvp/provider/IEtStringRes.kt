/*
 * Declares resource lookup by id; ResourceProviderImpl reads application resources.
 */
package net.lantetix.phone.mvp.provider

interface IEtStringRes {

    fun getString(stringResId: Int): String
    fun getStringArray(stringArrayResId: Int): Array<String>
}
