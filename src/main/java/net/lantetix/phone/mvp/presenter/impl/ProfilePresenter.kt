package net.lantetix.phone.mvp.presenter.impl

import f.b_2
import f.d_2
import f.m
import java.io.File
import net.lantetix.phone.util.Logger
import net.lantetix.phone.mvp.provider.AppDataStore
import net.lantetix.phone.mvp.provider.MemberInfoRepository
import net.lantetix.phone.mvp.data.bean.MemberInfoBean
import net.lantetix.phone.mvp.data.responsevo.FrCommon001RespVo
import net.lantetix.phone.mvp.data.responsevo.FrMember004RespVo
import net.lantetix.phone.mvp.data.responsevo.FrMember010RespVo
import net.lantetix.phone.mvp.data.responsevo.FrMember011RespVo
import net.lantetix.phone.mvp.data.responsevo.FrMember015RespVo
import net.lantetix.phone.mvp.data.responsevo.FrMember016RespVo
import net.lantetix.phone.mvp.data.responsevo.ResponseMapper
import net.lantetix.phone.mvp.model.api.CommonInfoApi
import net.lantetix.phone.mvp.model.api.MemberApi
import net.lantetix.phone.mvp.model.api.SocialApi
import net.lantetix.phone.mvp.model.retrofit.ApiCallException
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.model.retrofit.RequestTagManager
import net.lantetix.phone.mvp.presenter.IProfilePresenter
import net.lantetix.phone.mvp.view.ProfileView

/**
 * Implementation of [IProfilePresenter]
 */
internal class ProfilePresenter(
        private val view: ProfileView,
        private val api: IEtRetrofitApi,
        private val appData: AppDataStore,
        private val memberService: MemberInfoRepository
) : IProfilePresenter {

    private val logTag = javaClass.simpleName
    private val memberApi = MemberApi(logTag)
    private val socialApi = SocialApi(logTag)
    private val commonInfoApi = CommonInfoApi(logTag)
    private val requestTagManager = RequestTagManager()

    private var memberInfo: MemberInfoBean? = null

    override fun onCreate() {
        // Nothing to do
    }

    override fun onStart() {
        // Nothing to do
    }

    override fun onResume() {
        // Nothing to do
    }

    override fun onPause() {
        view.memberInfo
    }

    override fun onStop() {
        // Nothing to do
    }

    override fun onDestroy() {
        requestTagManager.cancelAll()
    }

    override fun cancelRequest(reqTag: String) {
        requestTagManager.cancel(reqTag)
    }

    override fun loadProfile() {
        requestCommonInfo()
        requestMemberInfo()
        requestSocialMedias()
    }

    /**
     * Request and display user profile
     */
    private fun requestMemberInfo() {
        val reqTag = "get_member_004"
        view.setLoading(reqTag, true)
        memberInfo = memberService.loadMemberInfo()
        memberApi.request(reqTag, requestTagManager, object : d_2<FrMember004RespVo> {
            override fun a(call: b_2<FrMember004RespVo>?, response: m<FrMember004RespVo>?) {
                onMemberInfoLoaded(response?.d(), null, reqTag)
            }

            override fun a(call: b_2<FrMember004RespVo>?, t: Throwable?) {
                onMemberInfoLoaded(null, t, reqTag)
            }
        })
    }

    private fun onMemberInfoLoaded(vo: FrMember004RespVo?, error: Throwable?, tag: String) {
        val isSuccess = error == null && vo != null && (vo.returnCode == 0 || vo.returnCode == -3)
        if (isSuccess) {
            memberInfo = memberService.loadMemberInfo()
        }

        showMemberInfo()

        if (!isSuccess) {
            view.showError(vo, error)
        }

        view.setLoading(tag, false)
    }

    /**
     * Show user profile
     */
    private fun showMemberInfo() {
        if (memberInfo != null) {
            view.showMemberInfo(memberInfo!!)
        }
    }

    /**
     * Request and display common info
     */
    private fun requestCommonInfo() {
        val reqTag = "get_common_001"
        view.setLoading(reqTag, true)
        commonInfoApi.request(reqTag, requestTagManager, object : d_2<FrCommon001RespVo> {
            override fun a(call: b_2<FrCommon001RespVo>?, response: m<FrCommon001RespVo>?) {
                onCommonInfoLoaded(response?.d(), reqTag)
            }

            override fun a(call: b_2<FrCommon001RespVo>?, t: Throwable?) {
                onCommonInfoLoaded(null, reqTag)
            }
        })
    }

    private fun onCommonInfoLoaded(vo: FrCommon001RespVo?, reqTag: String) {
        if (vo != null) {
            val commonInfo = ResponseMapper.toCommonInfo(vo)
            view.showCommonInfo(commonInfo)
        }
        view.setLoading(reqTag, false)
    }

    /**
     * Update user profile
     */
    override fun updateMemberInfo(memberInfoBean: MemberInfoBean) {
        val reqTag = "get_member_011"
        view.setLoading(reqTag, true)
        memberApi.updateMember(memberInfoBean, reqTag, requestTagManager, object : d_2<FrMember011RespVo> {
            override fun a(call: b_2<FrMember011RespVo>?, response: m<FrMember011RespVo>?) {
                onMemberInfoUpdated(response?.d(), null, reqTag, memberInfoBean)
            }

            override fun a(call: b_2<FrMember011RespVo>?, t: Throwable?) {
                onMemberInfoUpdated(null, t, reqTag, memberInfoBean)
            }
        })
    }

    private fun onMemberInfoUpdated(vo: FrMember011RespVo?, error: Throwable?, reqTag: String, memberInfo: MemberInfoBean) {
        val isSuccess = error == null && vo != null && vo.returnCode == 0
        if (isSuccess) {
            memberService.saveMemberInfo(memberInfo)
            view.onMemberInfoSaved()
        }

        if (!isSuccess) {
            view.showError(vo, error)
        }

        view.setLoading(reqTag, false)
    }

    /**
     * Upload an avatar image file to the server
     *
     * @param filePath the path of the resized image file
     */
    override fun uploadAvatar(filePath: String) {
        if (filePath.isNotEmpty()) {
            val reqTag = "get_member_015"
            view.setLoading(reqTag, true)
            memberApi.uploadAvatar(filePath, reqTag, requestTagManager, object : d_2<FrMember015RespVo> {
                override fun a(call: b_2<FrMember015RespVo>, response: m<FrMember015RespVo>) {
                    onAvatarUploaded(response.d(), null, filePath, reqTag)
                }

                override fun a(call: b_2<FrMember015RespVo>, t: Throwable) {
                    onAvatarUploaded(null, t, filePath, reqTag)
                }
            })
        }
    }

    private fun onAvatarUploaded(vo: FrMember015RespVo?, error: Throwable?, filePath: String, tag: String) {
        when (error) {
            is ApiCallException -> {
                // The resized file is kept for this error
            }
            // Delete the resized file
            else -> {
                val resizedImage = File(filePath)
                if (resizedImage.delete()) {
                    Logger.debug(logTag, "Delete resized file success!")
                } else {
                    Logger.warn(logTag, "Delete resized file fail!")
                }
            }
        }

        if (error == null && vo != null) {
            if (vo.returnCode == 0) {
                view.showAvatar(vo.avatarUrl)
            } else {
                view.showAvatarUploadError()
            }
        } else {
            view.showAvatarUploadError()
        }

        val memberInfo = view.memberInfo
        if (memberInfo != null) {
            updateMemberInfo(memberInfo)
        }

        view.setLoading(tag, false)
    }

    /**
     * Request and display the user's social medias
     */
    private fun requestSocialMedias() {
        val reqTag = "get_member_016"
        view.setLoading(reqTag, true)
        socialApi.request(reqTag, requestTagManager, object : d_2<FrMember016RespVo> {
            override fun a(call: b_2<FrMember016RespVo>, t: Throwable) {
                onSocialMediasLoaded(null, t, reqTag)
            }

            override fun a(call: b_2<FrMember016RespVo>, response: m<FrMember016RespVo>) {
                onSocialMediasLoaded(response.d(), null, reqTag)
            }
        })
    }

    private fun onSocialMediasLoaded(vo: FrMember016RespVo?, error: Throwable?, reqTag: String) {
        val isSuccess = error == null && vo != null && vo.returnCode == 0
        if (isSuccess) {
            view.showSocialMedias(vo!!.socialMedias)
        }

        if (!isSuccess) {
            view.showError(vo, error)
        }

        view.setLoading(reqTag, false)
    }

    /**
     * Request social binding for the given social type
     *
     * @param socialType the social media type
     */
    override fun loadSocialBinding(socialType: String) {
        val reqTag = "get_member_010"
        view.setLoading(reqTag, true)
        socialApi.requestSocialBinding(socialType, reqTag, requestTagManager, object : d_2<FrMember010RespVo> {
            override fun a(call: b_2<FrMember010RespVo>, t: Throwable) {
                onSocialBound(socialType, null, t, reqTag)
            }

            override fun a(call: b_2<FrMember010RespVo>, response: m<FrMember010RespVo>) {
                onSocialBound(socialType, response.d(), null, reqTag)
            }
        })
    }

    private fun onSocialBound(socialType: String, vo: FrMember010RespVo?, error: Throwable?, tag: String) {
        val isSuccess = error == null && vo != null && vo.returnCode == 0
        if (isSuccess) {
            view.showSocialBound(socialType)
        }
        if (!isSuccess) {
            view.showError(vo, error)
        }
        view.setLoading(tag, false)
    }
}
