/*
 * Wraps a settable list of SocialBean entries.
 */
package net.lantetix.phone.mvp.data.responsevo

import java.util.Collections

import net.lantetix.phone.mvp.data.bean.SocialBean

class FrMember016RespVo : BaseRespVo() {
    private var socialMedias: List<SocialBean>? = null

    fun setSocialMedias(socialMedias: List<SocialBean>?) {
        this.socialMedias = socialMedias
    }

    /**
     * Falls back to an immutable empty list, so the result is never null even though the return
     * type allows it.
     */
    fun getSocialMedias(): List<SocialBean?>? {
        val socialMedias: List<SocialBean>? =
            socialMedias
        return socialMedias ?: Collections.emptyList()
    }
}
