/*
 * Loads a member's info and address, turns the info into three lists of profile rows, and sends
 * member updates, publishing each result through LiveData for the UI. refreshProfile zips the
 * member-info and address requests on the io scheduler, then on the main thread posts both values
 * and rebuilds the rows through populateItems. updateMemberInfo sends the update, asks for member
 * info again while keeping the update response, and posts that response's message. Both operations
 * set loadingState to 1 before starting and to 2 once done, and both send failures to handleError.
 * Each one first disposes its own earlier subscription, and onCleared disposes them all.
 */
package net.lantetix.phone.mvp.viewmodel.impl

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.text.InputType
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.modules.UserDialogs.SexPickerDialog
import net.lantetix.phone.mvp.data.bean.AddressItemBean
import net.lantetix.phone.mvp.data.bean.AlertBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.bean.ProfileItemBean
import net.lantetix.phone.mvp.data.responsevo.ProfileItemMapper
import net.lantetix.phone.mvp.data.responsevo.ProfileItemRespVo
import net.lantetix.phone.mvp.model.api.ApiException
import net.lantetix.phone.mvp.provider.IEtMemberX
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.provider.IEtStringRes
import net.lantetix.phone.mvp.contract.MemberProfileSource
import net.lantetix.phone.mvp.contract.MemberRepo
import net.lantetix.phone.mvp.repository.MemberRepository
import net.lantetix.phone.mvp.repository.ProfileRepository
import net.lantetix.phone.mvp.viewmodel.IProfileViewModel
import net.lantetix.phone.util.LiveDataBinder
import net.lantetix.phone.util.SingleEventLiveData
import net.lantetix.phone.widget.divider.DataAdapter

class ProfileViewModel : AndroidViewModel, IProfileViewModel {

    private val memberService: IEtMemberX
    private val stringRes: IEtStringRes
    private val profileRepository: MemberProfileSource
    private val memberXRepository: MemberRepo

    /**
     * Every dependency has a default, either from ProviderRegistry or a repository tagged with
     * this class's simple name, so only the Application must be supplied; other sources can be
     * passed in.
     */
    constructor(
        application: Application,
        memberService: IEtMemberX = ProviderRegistry.memberX,
        stringRes: IEtStringRes = ProviderRegistry.stringRes,
        profileRepository: MemberProfileSource = ProfileRepository(ProfileViewModel::class.java.simpleName),
        memberXRepository: MemberRepo = MemberRepository(ProfileViewModel::class.java.simpleName)
    ) : super(application) {
        this.memberService = memberService
        this.stringRes = stringRes
        this.profileRepository = profileRepository
        this.memberXRepository = memberXRepository
    }

    // 1: request in progress, 2: request finished
    val loadingState = MutableLiveData<Int>()
    /**
     * Kept so a repeated refreshProfile cancels the earlier load before starting a new one, and so
     * onCleared can stop it.
     */
    private var loadDisposable: Disposable? = null
    /**
     * Kept so a repeated updateMemberInfo cancels the earlier update chain, and so onCleared can
     * stop it.
     */
    private var updateDisposable: Disposable? = null
    private var refreshDisposable: Disposable? = null
    override val memberInfo = MutableLiveData<MemberXInfoBean>()
    /**
     * Written only by refreshProfile; when the address request failed it holds the item
     * ErrorAddressMapper built.
     */
    override val address = MutableLiveData<AddressItemBean>()
    /**
     * One-shot alert for failures that are not ApiException.ApiError; saveResult returns this same
     * object under the interface type.
     */
    val errorEvent = SingleEventLiveData<AlertBean>()
    override val saveResult: LiveDataBinder<AlertBean>
        get() = errorEvent
    /**
     * Gets the update response message on success, or the message of an API error.
     */
    override val updateMessage = SingleEventLiveData<String?>()
    /**
     * handleError posts true for an API error; a successful update posts false only when
     * isExitAfterUpload was set, and otherwise nothing is posted.
     */
    override val updateState = SingleEventLiveData<Boolean?>()
    /**
     * Each of the three row lists is replaced as a whole: profileItems by buildBasicItems,
     * settingItems by buildPersonalItems, accountItems by setMemberInfo.
     */
    override val profileItems = MutableLiveData<List<ProfileItemBean>>()
    override val settingItems = MutableLiveData<List<ProfileItemBean>>()
    override val accountItems = MutableLiveData<List<ProfileItemBean>>()
    /**
     * Read-only view of loadingState under the interface's name.
     */
    override val count: LiveData<Int>
        get() = loadingState

    /**
     * Each lifecycle hook only forwards to its supertype implementation; the annotations let an
     * observed lifecycle call them.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    override fun onCreate() {
        super.onCreate()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    override fun onDestroy(source: LifecycleOwner) {
        super.onDestroy(source)
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        super.onPause()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        super.onResume()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_START)
    override fun onStart() {
        super.onStart()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_STOP)
    override fun onStop() {
        super.onStop()
    }

    override fun refreshProfile() {
        // Disposing first stops an older, slower load from overwriting the LiveData after a newer
        // one.
        loadDisposable?.dispose()
        loadingState.value = 1

        // zip waits for both sources, each subscribed on the io scheduler. Address errors are
        // turned into an item by ErrorAddressMapper, so only a member-info failure reaches
        // onError, and then neither value is posted and the rows stay as they were.
        loadDisposable = Single.zip(
            memberXRepository.memberInfo.subscribeOn(Schedulers.io()),
            profileRepository.addressItem
                .onErrorReturn(ErrorAddressMapper)
                .subscribeOn(Schedulers.io()),
            AddressZipper
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    loadingState.value = 2
                    this@ProfileViewModel.handleError(it)
                },
                onSuccess = {
                    loadingState.value = 2
                    memberInfo.value = it.first
                    address.value = it.second
                    populateItems(it.first)
                }
            )
    }

    override fun updateMemberInfo(
        isExitAfterUpload: Boolean,
        memberInfoBean: MemberXInfoBean,
        password: String?
    ) {
        updateDisposable?.dispose()
        loadingState.value = 1

        // After the update succeeds, flatMap requests member info again, throws that value away
        // and emits the update response instead; a failed reload is replaced by the same response.
        // So only a failure of the update itself reaches onError. This chain never posts the
        // reloaded info to memberInfo and does not rebuild the rows.
        updateDisposable = memberUpdate(memberInfoBean, password)
            .subscribeOn(Schedulers.io())
            .flatMap { response ->
                memberXRepository.memberInfo
                    .subscribeOn(Schedulers.io())
                    .map(ConstantResponseSupplier(response))
                    .onErrorReturn(ErrorFallbackResponse(response))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    loadingState.value = 2
                    handleError(it)
                },
                onSuccess = {
                    loadingState.value = 2
                    updateMessage.value = it.msg
                    if (isExitAfterUpload) {
                        // false sets this successful finish apart from the true that handleError
                        // posts for API errors.
                        updateState.value = false
                    }
                }
            )
    }

    /**
     * Picks the repository call only by whether a password was given, so any non-null text, even
     * an empty one, takes the password variant.
     */
    private fun memberUpdate(data: MemberXInfoBean, pw: String?) = when (pw) {
        null -> profileRepository.updateInfo(data)
        else -> profileRepository.updateInfoWithPassword(data, pw)
    }

    /**
     * API errors go to updateMessage and updateState rather than to the alert; every other
     * throwable becomes an AlertBean with code -1 and its message, using an empty text when the
     * message is null.
     */
    private fun handleError(it: Throwable) {
        when (it) {
            is ApiException.ApiError -> {
                updateMessage.value = it.message
                updateState.value = true
            }
            else -> errorEvent.value = AlertBean(-1, it.message ?: "")
        }

    }

    /**
     * Disposing here keeps pending callbacks from writing LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        loadDisposable?.dispose()
        updateDisposable?.dispose()
        refreshDisposable?.dispose()
    }

    /**
     * Builds four rows into profileItems: account, email, mobile and password. Each row starts as
     * the mapper's result for an empty response object, and each id is a string resource id
     * widened to Long. For the password row that id differs from the resource used for its title.
     */
    fun buildBasicItems(memberInfoBean: MemberXInfoBean) {
        val basicItems: MutableList<ProfileItemBean> = ArrayList()
        // account
        var profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_profile_account_id.toLong()
                title = stringRes.getString(R.string.member_profile_account_id)
                editMode = ProfileItemBean.EditMode.NONE
                // Shows the repository token, or an empty text when there is none; this row is
                // never editable.
                strValue = profileRepository.token ?: ""
            }
        basicItems.add(profileItemBean)

        // email
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_profile_email.toLong()
                title = stringRes.getString(R.string.member_profile_email)
                strValue = memberInfoBean.email
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                hintValue = stringRes.getString(R.string.member_profile_email_hint)
            }
        // Only isNewVersion decides whether email gets a text-dialog editor; the address is shown
        // in both cases.
        if (memberService.isNewVersion) {
            profileItemBean.apply {
                editMode = ProfileItemBean.EditMode.EDIT_TEXT_DIALOG
            }
        } else {
            profileItemBean.apply {
                editMode = ProfileItemBean.EditMode.NONE
            }
        }
        basicItems.add(profileItemBean)

        // mobile
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_mobile_phone_number.toLong()
                title = stringRes.getString(R.string.member_mobile_phone_number)
                editMode = ProfileItemBean.EditMode.NONE
                inputType = InputType.TYPE_CLASS_PHONE
            }
        // A verified phone shows its number with no button; an unverified one sets no number here
        // and gets a verification button label.
        if (memberService.isPhoneVerified) {
            profileItemBean.apply {
                strValue = memberInfoBean.phone
            }
        } else {
            profileItemBean.apply {
                buttonText = stringRes
                    .getString(R.string.member_mobile_phone_number_verification)
            }
        }
        basicItems.add(profileItemBean)

        // password
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_password.toLong()
                title = stringRes.getString(R.string.member_password_hint)
                // The real password is never shown; the row always displays the "already set"
                // resource text next to a modify button.
                strValue = stringRes.getString(R.string.member_password_already_set)
                buttonText = stringRes.getString(R.string.member_password_modify)
                editMode = ProfileItemBean.EditMode.NONE
            }
        basicItems.add(profileItemBean)
        // Setting value directly requires the main thread, which refreshProfile's observeOn
        // provides.
        profileItems.value = basicItems
    }

    /**
     * Builds the nickname, birthday and sex rows into settingItems.
     */
    fun buildPersonalItems(memberInfoBean: MemberXInfoBean) {
        val personalItems: MutableList<ProfileItemBean> = ArrayList()
        // nick name
        var profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_profile_nickname.toLong()
                title = stringRes.getString(R.string.member_profile_nickname)
                strValue = memberInfoBean.nickname
                inputValidType = 2
                hintValue = stringRes.getString(R.string.member_profile_nick_name_hint)
            }
        personalItems.add(profileItemBean)

        // birthday
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_birthday.toLong()
                title = stringRes.getString(R.string.member_birthday)
                // The parts are joined with hyphens exactly as each field prints, with no padding
                // added here; for example year 1990, month 3, day 7 gives 1990-3-7.
                strValue = "${memberInfoBean.year}-${memberInfoBean.month}-${memberInfoBean.day}"
                // The stored itemType is the enum ordinal, so reordering DataAdapter.ItemType
                // changes what each row carries.
                itemType = DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal
                editMode = ProfileItemBean.EditMode.DATE
            }
        personalItems.add(profileItemBean)

        // sex
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_sex.toLong()
                title = stringRes.getString(R.string.member_sex)
                // intValue is the position of the member's sex code in SexPickerDialog.sexCodes; a
                // code not in that list gives -1.
                intValue = SexPickerDialog.sexCodes.indexOf(
                    memberInfoBean.sex
                )
                itemType = DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal
                editMode = ProfileItemBean.EditMode.SEX
            }
        personalItems.add(profileItemBean)
        settingItems.value = personalItems
    }

    /**
     * Builds the hint, real-name and address rows into accountItems; it does not write the
     * memberInfo LiveData.
     */
    override fun setMemberInfo(memberInfoBean: MemberXInfoBean) {
        val accountItems: MutableList<ProfileItemBean> = ArrayList()
        // hint item
        var profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                // The hint row sets no id or value, only a title and the custom-view item type.
                title = stringRes.getString(R.string.member_winning_advise)
                itemType = DataAdapter.ItemType.ITEM_TYPE_CUSTOM_VIEW.ordinal
            }
        accountItems.add(profileItemBean)

        // name
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_real_name.toLong()
                title = stringRes.getString(R.string.member_real_name)
                strValue = memberInfoBean.name
                inputValidType = 2
                hintValue = stringRes.getString(R.string.member_profile_name_hint)
            }
        accountItems.add(profileItemBean)

        // country
        profileItemBean =
            ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                id = R.string.member_mailing_address.toLong()
                title = stringRes.getString(R.string.member_mailing_address)
                // The whole address bean, possibly null, goes on the country row.
                addressBean = memberInfoBean.address
                itemType = DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal
                editMode = ProfileItemBean.EditMode.ADDRESS_COUNTRY
                inputValidType = 9
            }
        accountItems.add(profileItemBean)

        // City and exact-address rows are added only when an address exists and its country equals
        // 1. The list then has five rows, and otherwise it stops at three after the country row.
        if (memberInfoBean.address != null &&
            memberInfoBean.address.country == 1
        ) {

            // city
            profileItemBean =
                ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                    id = R.string.member_district_hall.toLong()
                    title = stringRes.getString(R.string.member_district_hall)
                    addressBean = memberInfoBean.address
                    itemType = DataAdapter.ItemType.ITEM_TYPE_PICKER.ordinal
                    editMode = ProfileItemBean.EditMode.ADDRESS_CITY
                }
            accountItems.add(profileItemBean)

            // Exact address
            profileItemBean =
                ProfileItemMapper.toProfileItemBean(ProfileItemRespVo()).apply {
                    id = R.string.member_complete_address.toLong()
                    title = stringRes.getString(R.string.member_complete_address)
                    strValue = memberInfoBean.address.address
                    hintValue = stringRes.getString(R.string.member_profile_address_hint)
                }
            accountItems.add(profileItemBean)
        }
        // The this qualifier is needed because the local list shadows the property of the same
        // name.
        this.accountItems.value = accountItems
    }

    /**
     * Rebuilds all three lists from member info alone. address is posted separately and does not
     * feed these rows.
     */
    private fun populateItems(info: MemberXInfoBean) {
        // Each builder writes only its own list, so this order only decides which LiveData
        // observers hear first.
        buildBasicItems(info)
        buildPersonalItems(info)
        setMemberInfo(info)
    }
}
