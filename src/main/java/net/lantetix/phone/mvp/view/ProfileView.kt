package net.lantetix.phone.mvp.view

import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.MemberInfoBean
import net.lantetix.phone.mvp.data.bean.SocialBean
import net.lantetix.phone.mvp.data.responsevo.BaseRespVo

/**
 * View of the member profile page. Every request tag passed to setLoading(tag, true) is later
 * passed to setLoading(tag, false).
 */
interface ProfileView {

	/**
	 * The profile as currently edited on the page; null before it has been shown.
	 */
	val memberInfo: MemberInfoBean?

	fun setLoading(reqTag: String, loading: Boolean)

	fun showMemberInfo(memberInfo: MemberInfoBean)

	fun onMemberInfoSaved()

	/**
	 * The address choices (cities, areas and countries) offered by the profile form.
	 */
	fun showCommonInfo(commonInfo: AddressItemBean)

	/**
	 * Either argument may be null: the response when the request failed, the error when the
	 * server answered with a failure code.
	 */
	fun showError(respVo: BaseRespVo?, error: Throwable?)

	fun showAvatar(avatarUrl: String)

	fun showAvatarUploadError()

	fun showSocialMedias(socialMedias: List<SocialBean?>?)

	fun showSocialBound(socialType: String)
}
