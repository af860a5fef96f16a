/*
 * Drives the profile screen by connecting ProfileView to the member, social and common-info API
 * wrappers and to the local MemberInfoRepository. Every request follows the same pattern. It takes
 * a fixed string tag, turns on the view's loading state for that tag, and registers the call with
 * the shared RequestTagManager. Both Retrofit callbacks then funnel into one on… handler, which
 * updates the view or shows an error and finally clears loading for the same tag. cancelRequest
 * cancels one tag, and onDestroy cancels all of them. The memberInfo field holds the latest
 * repository snapshot that showMemberInfo displays.
 */
package net.lantetix.phone.mvp.presenter.impl

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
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
import net.lantetix.phone.mvp.data.responsevo.toAddressItem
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

    /**
     * The same tag string is passed to all three API wrappers and used for Logger output.
     */
    private val logTag = javaClass.simpleName
    private val memberApi = MemberApi(logTag)
    private val socialApi = SocialApi(logTag)
    private val commonInfoApi = CommonInfoApi(logTag)
    /**
     * Every request is registered here under its tag, so cancelRequest and onDestroy can reach
     * calls that are still outstanding.
     */
    private val requestTagManager = RequestTagManager()

    /**
     * Holds the last copy read from memberService. It is null until requestMemberInfo runs, and
     * only showMemberInfo reads it.
     */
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
        // Cancels every request still registered under any tag once the presenter is destroyed.
        requestTagManager.cancelAll()
    }

    override fun cancelRequest(reqTag: String) {
        requestTagManager.cancel(reqTag)
    }

    /**
     * The three requests are started one after another without waiting for each other. Each uses
     * its own tag, so up to three loading flags can be on at once, and each is cleared by its own
     * handler.
     */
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
        // The stored copy is read before the network call, so onMemberInfoLoaded still has
        // something to display if the request fails.
        memberInfo = memberService.loadMemberInfo()
        memberApi.request(reqTag, requestTagManager, object : Callback<FrMember004RespVo> {
            override fun onResponse(call: Call<FrMember004RespVo>?, response: Response<FrMember004RespVo>?) {
                onMemberInfoLoaded(response?.body(), null, reqTag)
            }

            override fun onFailure(call: Call<FrMember004RespVo>?, t: Throwable?) {
                onMemberInfoLoaded(null, t, reqTag)
            }
        })
    }

    private fun onMemberInfoLoaded(vo: FrMember004RespVo?, error: Throwable?, tag: String) {
        // Both return code 0 and -3 count as success. For example, -3 with no error reloads the
        // repository copy and shows no error. Return code 1 keeps the earlier copy, shows it, and
        // then calls showError.
        val isSuccess = error == null && vo != null && (vo.returnCode == 0 || vo.returnCode == -3)
        if (isSuccess) {
            memberInfo = memberService.loadMemberInfo()
        }

        // Runs on both success and failure, so the view always gets the best available copy when
        // there is one.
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
        // memberInfo is a mutable property, so Kotlin cannot smart-cast it after the null check;
        // hence the !! on the next line.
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
        commonInfoApi.request(reqTag, requestTagManager, object : Callback<FrCommon001RespVo> {
            override fun onResponse(call: Call<FrCommon001RespVo>?, response: Response<FrCommon001RespVo>?) {
                onCommonInfoLoaded(response?.body(), reqTag)
            }

            override fun onFailure(call: Call<FrCommon001RespVo>?, t: Throwable?) {
                onCommonInfoLoaded(null, reqTag)
            }
        })
    }

    private fun onCommonInfoLoaded(vo: FrCommon001RespVo?, reqTag: String) {
        // A failed call and a response with an empty body both arrive here as null. Neither case
        // shows an error; only the loading flag is cleared.
        if (vo != null) {
            val commonInfo = vo.toAddressItem()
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
        memberApi.updateMember(memberInfoBean, reqTag, requestTagManager, object : Callback<FrMember011RespVo> {
            override fun onResponse(call: Call<FrMember011RespVo>?, response: Response<FrMember011RespVo>?) {
                onMemberInfoUpdated(response?.body(), null, reqTag, memberInfoBean)
            }

            override fun onFailure(call: Call<FrMember011RespVo>?, t: Throwable?) {
                onMemberInfoUpdated(null, t, reqTag, memberInfoBean)
            }
        })
    }

    private fun onMemberInfoUpdated(vo: FrMember011RespVo?, error: Throwable?, reqTag: String, memberInfo: MemberInfoBean) {
        // Only return code 0 counts as success here; -3 is not accepted as it is for loading.
        val isSuccess = error == null && vo != null && vo.returnCode == 0
        if (isSuccess) {
            // Persists the bean that the caller passed to updateMemberInfo, not data taken from
            // the server response.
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
        // An empty path starts no request and turns no loading flag on.
        if (filePath.isNotEmpty()) {
            val reqTag = "get_member_015"
            view.setLoading(reqTag, true)
            memberApi.uploadAvatar(filePath, reqTag, requestTagManager, object : Callback<FrMember015RespVo> {
                override fun onResponse(call: Call<FrMember015RespVo>, response: Response<FrMember015RespVo>) {
                    onAvatarUploaded(response.body(), null, filePath, reqTag)
                }

                override fun onFailure(call: Call<FrMember015RespVo>, t: Throwable) {
                    onAvatarUploaded(null, t, filePath, reqTag)
                }
            })
        }
    }

    private fun onAvatarUploaded(vo: FrMember015RespVo?, error: Throwable?, filePath: String, tag: String) {
        // The resized file is deleted after a successful upload and after any failure other than
        // ApiCallException. It is kept only when that exception type is the error.
        when (error) {
            is ApiCallException -> {
                // The resized file is kept for this error
            }
            // Delete the resized file
            else -> {
                val resizedImage = File(filePath)
                if (resizedImage.delete()) {
                    Logger.logDebug(logTag, "Delete resized file success!")
                } else {
                    Logger.logWarn(logTag, "Delete resized file fail!")
                }
            }
        }

        // A response with a nonzero return code, a thrown error, or an empty body all end in
        // showAvatarUploadError.
        if (error == null && vo != null) {
            if (vo.returnCode == 0) {
                view.showAvatar(vo.getAvatarUrl())
            } else {
                view.showAvatarUploadError()
            }
        } else {
            view.showAvatarUploadError()
        }

        // Whatever the upload outcome, the member info the view currently reports is sent through
        // updateMemberInfo. That starts a separate get_member_011 request with its own loading
        // flag before this upload's flag is cleared.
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
        socialApi.request(reqTag, requestTagManager, object : Callback<FrMember016RespVo> {
            override fun onFailure(call: Call<FrMember016RespVo>, t: Throwable) {
                onSocialMediasLoaded(null, t, reqTag)
            }

            override fun onResponse(call: Call<FrMember016RespVo>, response: Response<FrMember016RespVo>) {
                onSocialMediasLoaded(response.body(), null, reqTag)
            }
        })
    }

    private fun onSocialMediasLoaded(vo: FrMember016RespVo?, error: Throwable?, reqTag: String) {
        // isSuccess implies vo is non-null, but the compiler cannot see through the boolean, which
        // is why vo!! appears below.
        val isSuccess = error == null && vo != null && vo.returnCode == 0
        if (isSuccess) {
            view.showSocialMedias(vo!!.getSocialMedias())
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
        socialApi.requestSocialBinding(socialType, reqTag, requestTagManager, object : Callback<FrMember010RespVo> {
            override fun onFailure(call: Call<FrMember010RespVo>, t: Throwable) {
                onSocialBound(socialType, null, t, reqTag)
            }

            override fun onResponse(call: Call<FrMember010RespVo>, response: Response<FrMember010RespVo>) {
                onSocialBound(socialType, response.body(), null, reqTag)
            }
        })
    }

    private fun onSocialBound(socialType: String, vo: FrMember010RespVo?, error: Throwable?, tag: String) {
        // socialType is carried through the callback closure so the view is told which type was
        // bound.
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
