/*
 * Exposes a list of SocialBean entries that has a getter but no setter.
 */
package net.lantetix.phone.mvp.data.responsevo

import java.util.Collections

import net.lantetix.phone.mvp.data.bean.SocialBean

class FrMember008RespVo : BaseRespVo() {
    private var socialMedias: List<SocialBean>? = null
    fun getSocialMedias(): List<SocialBean>? {
        // A local copy shadows the field. When the field is null, the result is an immutable empty
        // list.
        var socialMedias: List<SocialBean>? = socialMedias
        if (socialMedias == null) {
            socialMedias = Collections.emptyList()
        }
        return socialMedias
    }

}
