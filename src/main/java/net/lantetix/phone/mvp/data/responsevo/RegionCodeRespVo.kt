/*
 * Maps a region entry from JSON and offers newTaiwan, an instance built locally without JSON.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.provider.ProviderRegistry

class RegionCodeRespVo {

    @SerializedName("region_num") var countryCallingCode: String? = null
    get() = field ?: ""
    /**
     * Unlike the other fields, an absent code reads as "TW" instead of empty.
     */
    @SerializedName("region_code") var countryCode: String? = null
    get() = field ?: "TW"
    @SerializedName("region_name") var country: String? = null
    get() = field ?: ""
    var sort: Int? = null
    get() = field ?: 0

    companion object {
        /**
         * Sets calling code 886 and code TW, takes the country name from string resources through
         * ProviderRegistry, and sets sort to Int.MAX_VALUE, the largest value an Int can hold.
         */
        fun newTaiwan(): RegionCodeRespVo {
            val vo = RegionCodeRespVo()
            with(vo) {
                countryCallingCode = "886"
                countryCode = "TW"
                country = ProviderRegistry.stringRes.getString(R.string.member_region_default_country)
                sort = Int.MAX_VALUE
            }
            return vo
        }
    }
}
