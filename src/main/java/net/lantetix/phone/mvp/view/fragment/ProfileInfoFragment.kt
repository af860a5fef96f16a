/*
 * Drives a member profile screen. It loads member data through an activity-scoped profile view
 * model, shows it in three ProfileItemView cards, and sends edits back through that view model
 * when the host's save button or the unsaved-changes dialog asks for it. LiveData observers
 * registered in onViewCreated and removed in onDestroyView push view-model data into the cards,
 * while memberInfo and pictureUrl hold the state that the save and back paths read. Changing the
 * avatar runs from a storage-permission check to an image picker, then a 200×200 crop or a
 * background resize, and finally refreshAvatar, which loads the image with Glide and blurs it into
 * the header. The host activity must implement IActivityListenerGetter and ISaveActionListener.
 */
package net.lantetix.phone.mvp.view.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import com.yalantis.ucrop.UCrop
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.helper.FileHelper
import net.lantetix.phone.helper.ImageUtils
import net.lantetix.phone.modules.UserDialogs.ConfirmDialog
import net.lantetix.phone.modules.UserDialogs.ConfirmListener
import net.lantetix.phone.modules.UserDialogs.MessageDialog
import net.lantetix.phone.modules.UserDialogs.PhoneVerifyDialog
import net.lantetix.phone.modules.UserDialogs.TripleButtonListener
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.data.bean.AlertBean
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.model.api.HitApiClient
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.activity.ServiceTermActivity
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IProfileViewModel
import net.lantetix.phone.mvp.viewmodel.impl.ProfileViewModel
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.util.Logger
import net.lantetix.phone.util.JsonUtils
import net.lantetix.phone.util.UrlBuilder
import net.lantetix.phone.widget.AnimatedImageViewTarget
import net.lantetix.phone.widget.CircleImageView
import net.lantetix.phone.widget.ProfileItemView
import net.lantetix.phone.widget.interfaces.IActivityListenerGetter
import net.lantetix.phone.widget.interfaces.IActivityResultHandler
import net.lantetix.phone.widget.interfaces.IBackPressListener
import net.lantetix.phone.widget.interfaces.IHeaderController
import net.lantetix.phone.widget.interfaces.IMenuController
import net.lantetix.phone.widget.interfaces.ISaveActionListener
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.PermissionUtils

/**
 * A simple [Fragment] subclass.
 */
class ProfileInfoFragment : Fragment(), IBackPressListener {

    /**
     * Each card is looked up in bindCards and stays null before onCreateView runs or when the
     * layout lacks its id.
     */
    private var accountCard: ProfileItemView? = null
    private var personalCard: ProfileItemView? = null
    private var contactCard: ProfileItemView? = null
    private var serviceTermsView: TextView? = null
    private var privacyPolicyView: TextView? = null
    private var termsGroup: LinearLayout? = null
    private var profileSubtitle: TextView? = null

    /**
     * Latest view-model alert. showMessageDialog dismisses it before replacing it, and
     * onDestroyView dismisses it along with the view.
     */
    private var dialog: AlertDialog? = null

    /**
     * Member data last delivered by the view model. It is null until the first load, and while
     * null the avatar click and submitMemberInfo do nothing and onNavigateUp returns false.
     */
    private var memberInfo: MemberXInfoBean? = null
    /**
     * Pending background resize. cropAvatar cancels an older task before starting a new one, and
     * onDestroy cancels whatever is left.
     */
    private var cropTask: AvatarCropTask? = null
    /**
     * Image the user picked, kept so the background resize can fall back to it after a failed or
     * unstarted crop.
     */
    private var imageUri: Uri? = null

    private var headerDrawable: LayerDrawable? = null
    private var avatarBackground: Drawable? = null
    private var avatarImage: CircleImageView? = null


    /**
     * Holds either the avatar address from member data or a local path of a newly cropped image.
     * refreshAvatar sets it and bindMemberInfo copies it into the member bean, which is how
     * submitMemberInfo learns of a new local avatar.
     */
    private var pictureUrl = ""

    private var headerController: IHeaderController? = null
    private var menuController: IMenuController? = null
    private var activityListener: ISaveActionListener? = null

    /**
     * Set in onCreate. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: IProfileViewModel
    private val memberProvider = ProviderRegistry.memberX
    private val requestProvider = ProviderRegistry.dmpClient

    private var permissionDialog: Dialog? = null

    private lateinit var imageLoader: ImageLoader

    private var scrollView : NestedScrollView? = null
    /**
     * Header size in pixels, set in onCreate and used to crop the avatar before it is blurred.
     */
    private var screenWidth = 0
    private var avatarHeight = 0

    private val dmpTracker = HitApiClient(TAG)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The casts below throw ClassCastException unless the host activity implements both
        // IActivityListenerGetter and ISaveActionListener.
        val arg = activity!!
        val listenerGetter = arg as IActivityListenerGetter
        headerController = listenerGetter.getHeaderController()
        menuController = listenerGetter.getMenuController()
        activityListener = arg as ISaveActionListener
        val r = arg.resources
        screenWidth = r.displayMetrics.widthPixels
        // The integer division runs first. A 1080-pixel-wide screen gives 1080 / 18 = 60 and 60 *
        // 11 = 660, while a 1000-pixel screen gives 55 * 11 = 605, which is slightly below the
        // exact ratio.
        avatarHeight = screenWidth / 18 * 11
        avatarBackground = ImageUtils.createColorDrawable(arg, R.color.avatar_background_light, screenWidth, avatarHeight)
        // Only builds the layered drawable. onCreateView hands it to the header controller.
        setHeaderDrawable(arg, avatarBackground!!)
        imageLoader = ImageLoader.forFragment(this)
        val param = arguments ?: Bundle()
        val app = arg.application
        // The view model is scoped to the activity, not the fragment, so it is shared through that
        // activity's ViewModelProviders and outlives a recreated fragment view. The factory gets
        // the fragment arguments (an empty Bundle when there are none) and this class's simple
        // name.
        viewModel = ViewModelProviders.of(arg, BundleViewModelFactory(app, param, javaClass.simpleName)).get(ProfileViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = R.layout.layout_profile_info
        val parent : ViewGroup? = container
        val isAppendToParent = false
        val view: View? = inflater.inflate(layout, parent, isAppendToParent)

        scrollView = view!!.findViewById<NestedScrollView>(R.id.scrollView)

        // Looked up in the activity's layout, not in the inflated fragment view, so it stays null
        // when the activity has no such id, and avatar changes are then unavailable.
        avatarImage = activity?.findViewById<CircleImageView>(R.id.avatar_img)
        avatarImage?.setDescription(activity!!.resources.getString(R.string.member_change_avatar))
        avatarImage?.setOnClickListener {
            // Picking needs storage read permission and loaded member data. Without the
            // permission, requestStoragePermission is called instead, and a click before the first
            // load is ignored.
            if (PermissionUtils.hasSelfPermissions(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                if (memberInfo == null)
                    return@setOnClickListener

                if (ImageUtils.pickImage(activity)) {
                    val activityListener = activity as
                            IActivityListenerGetter
                    // The image-picker result handler is enabled only when a picker was actually
                    // launched. onResume switches it off again, and Android delivers
                    // onActivityResult before onResume, so the result is still handled.
                    activityListener.getActivityResultHandler().setEnabled(IActivityResultHandler.Type.IMAGE_PICKER, true)
                }
            } else {
                requestStoragePermission()
            }
        }

        serviceTermsView = view.findViewById<TextView>(R.id.service_terms)
        serviceTermsView?.setOnClickListener { openServiceTerms(false) }
        privacyPolicyView = view.findViewById<TextView>(R.id.privacy_policy)
        privacyPolicyView?.setOnClickListener { openServiceTerms(true) }
        // The host's save button submits with popup mode false, whereas the unsaved-changes dialog
        // passes true. The analytics event is logged after the submit call.
        activityListener?.setOnSaveClickListener(View.OnClickListener {
            submitMemberInfo(false)

            val action = getString(R.string.ga_action_member_save_profile)
            Analytics2.logEvent(action, null)
        })

        // Shows the plain header first. refreshAvatar later replaces it with a blurred avatar or
        // the plain color again.
        headerController?.setHeaderBackground(headerDrawable)

        termsGroup = view.findViewById<LinearLayout>(R.id.terms_group)
        profileSubtitle = view.findViewById<TextView>(R.id.profile_subtitle)

        bindCards(view)
        // Only the terms group and subtitle are hidden, not the cards, until the accountItems
        // observer calls setCardsVisible(true).
        setCardsVisible(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen()

        val viewModel = this.viewModel
        val owner = this as LifecycleOwner
        // Every observer uses the fragment as owner. Null values are skipped for member info, save
        // results, update state and address.
        viewModel.memberInfo.observe(owner, Observer { memberInfo -> if (memberInfo != null) updateCards(memberInfo) })
        viewModel.saveResult.observe(owner, Observer { alertBean -> if (alertBean != null) showMessageDialog(alertBean) })
        viewModel.updateMessage.observe(owner, Observer { message -> Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show() })
        // A true update state finishes the host activity, and false goes through onBackPressed
        // instead.
        viewModel.updateState.observe(owner, Observer { isSuccess -> if (isSuccess != null) if (isSuccess) activity?.finish() else activity?.onBackPressed() })
        viewModel.address.observe(owner, Observer { address2ItemBean -> if (address2ItemBean != null) contactCard?.setAddressItemBean(address2ItemBean) })
        viewModel.profileItems.observe(owner, Observer { profileItemBean -> accountCard?.setItems(profileItemBean) })
        viewModel.settingItems.observe(owner, Observer { profileItemBean -> personalCard?.setItems(profileItemBean) })
        viewModel.accountItems.observe(owner, Observer { profileItemBean -> contactCard?.setItems(profileItemBean); setCardsVisible(true) })
        // Runs after every observer is attached.
        viewModel.refreshProfile()
    }

    override fun onResume() {
        super.onResume()
        if (activity is IActivityListenerGetter) {
            val activityListener = activity as
                    IActivityListenerGetter
            // Turns off the picker result handler that the avatar click may have enabled. The type
            // check avoids a cast failure on other hosts.
            activityListener.getActivityResultHandler().setEnabled(IActivityResultHandler.Type.IMAGE_PICKER, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases any Glide request bound to the avatar view and closes open dialogs so their
        // windows do not outlive the view.
        if (avatarImage != null)
            imageLoader.clear(avatarImage!!)
        permissionDialog?.dismiss()
        dialog?.dismiss()

        val viewModel = this.viewModel
        val owner = this as LifecycleOwner
        // onViewCreated registers these observers again for each new view. Because the owner is
        // the fragment itself, they would otherwise stay attached across view recreation and fire
        // more than once.
        viewModel.memberInfo.removeObservers(owner)
        viewModel.profileItems.removeObservers(owner)
        viewModel.settingItems.removeObservers(owner)
        viewModel.accountItems.removeObservers(owner)
        viewModel.address.removeObservers(owner)
        viewModel.updateState.removeObservers(owner)
        viewModel.updateMessage.removeObservers(owner)
        viewModel.saveResult.removeObservers(owner)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != cropTask) {
            // cancel(false) lets a running resize finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so no result reaches the destroyed fragment.
            cropTask!!.cancel(false)
        }
    }

    override fun onBackPressed(): Boolean {
        // A back press takes the same path as up navigation.
        return onNavigateUp()
    }

    override fun onNavigateUp(): Boolean {
        // The card contents are bound into a clone, and the clone is compared with the stored data
        // through equals, so a difference means unsaved edits. In that case the dialog is shown
        // and true is returned. With no data loaded, false is returned and navigation goes ahead.
        val newMemberInfo = memberInfo?.clone() ?: return false
        bindMemberInfo(newMemberInfo)
        if (memberInfo != null && memberInfo != newMemberInfo) {
            showUnsavedChangesDialog()
            return true
        }
        return false
    }

    private fun setHeaderDrawable(context: Activity, background: Drawable) {
        // The shadow is layered above the background, so it stays over any blurred avatar. The new
        // drawable appears only after it is passed to headerController.setHeaderBackground.
        val layers = arrayOf(background, ContextCompat.getDrawable(context, R.drawable.shadow_profile_header))
        headerDrawable = LayerDrawable(layers)
    }

    private fun bindCards(view: View) {
        accountCard = view.findViewById<ProfileItemView>(R.id.card_account)
        accountCard?.setCardName(activity?.getString(R.string.member_account_setup))
        accountCard?.setOnChildClickListener(childClickListener)

        personalCard = view.findViewById<ProfileItemView>(R.id.card_personal)
        personalCard?.setCardName(activity?.getString(R.string.member_personal_info))
        personalCard?.setOnChildClickListener(childClickListener)
        personalCard?.setRefreshListener(refreshListener)

        contactCard = view.findViewById<ProfileItemView>(R.id.card_contact)
        contactCard?.setCardName(activity?.getString(R.string.member_contact_info))
        // The action uses its own text resource as its id, so clicking it lands in the
        // member_view_winning_notice_title branch of childClickListener.
        contactCard?.addActionText(getString(R.string.member_view_winning_notice_title), R.string.member_view_winning_notice_title)
        contactCard?.setOnChildClickListener(childClickListener)
        contactCard?.setRefreshListener(refreshListener)
    }

    private val childClickListener = object : ProfileItemView.OnChildClickListener {
        override fun onChildClick(target: View, titleRes: Long) {
            // Items report their title string resource as a Long. It is narrowed to Int to match
            // the R.string constants, and titles matching no branch do nothing.
            val title = titleRes.toInt()
            when (title) {
                R.string.member_password_hint -> {
                    val intent = IntentFactory.createMemberIntent(activity, 3)
                    activity?.startActivity(intent)
                }
                R.string.member_mobile_phone_number-> {
                    showCustomDialog()
                }
                R.string.member_view_winning_notice_title -> {
                    val action = getString(R.string.ga_screen_view_winning_notice_title)
                    Analytics2.logEvent(action, null)
                    showContactNotice()
                }
                else -> {}
            }
        }
    }

    private val refreshListener = object : ProfileItemView.OnRefreshListener {
        override fun onRefresh(target: ProfileItemView) {
            // Only the contact card's refresh is acted on. It binds a clone and hands it to the
            // view model without changing the stored memberInfo.
            when (target.id) {
                R.id.card_contact -> {
                    val memberInfo = this@ProfileInfoFragment.memberInfo?.clone()
                    if (memberInfo != null) {
                        bindMemberInfo(memberInfo)
                        viewModel.setMemberInfo(memberInfo)
                    }
                }
            }
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(requestCode, grantResults)
    }

    fun showPermissionRationale(request: PermissionRequest) {
        val color = ContextThemeWrapper(activity, R.style.EtDialogTheme)
        // The dialog cannot be cancelled, so the user has to press a button, and the request is
        // then either proceeded or cancelled. It is kept in permissionDialog so onDestroyView can
        // dismiss it.
        permissionDialog = AlertDialog.Builder(color)
                .setMessage(R.string.dlg_msg_perm_explanation_photo)
                .setPositiveButton(android.R.string.yes, PermissionAllowListener(request))
                .setNegativeButton(android.R.string.no, PermissionDenyListener(request))
                .setCancelable(false)
                .show()
    }

    fun showPermissionDenied() {
        val wrapper = ContextThemeWrapper(activity, R.style.EtDialogTheme)
        // The single button has no listener and only closes the dialog.
        permissionDialog = AlertDialog.Builder(wrapper)
                .setMessage(R.string.dlg_msg_please_grant_perm)
                .setPositiveButton(android.R.string.yes, null)
                .setCancelable(false)
                .show()
    }

    fun showPermissionGrantRequired() {
        val wrapper = ContextThemeWrapper(activity, R.style.EtDialogTheme)
        permissionDialog = AlertDialog.Builder(wrapper)
                .setMessage(R.string.dlg_msg_please_grant_perm)
                .setPositiveButton(android.R.string.yes, null)
                .setCancelable(false)
                .show()
    }

    private fun refreshAvatar(isDefaultAvatar: Boolean, picUrl: String) {
        // Stored before the view check, so bindMemberInfo copies the new address or path even when
        // no avatar view exists.
        pictureUrl = picUrl
        val imageView: ImageView = avatarImage ?: return

        val backgroundTarget = object : AnimatedImageViewTarget<ImageView, Drawable>(imageView) {
            override fun setResource(resource: Drawable?) {
                val drawable = resource
                // Glide may deliver after the fragment is detached or while it is being removed.
                // In those cases, and when the member is logged out, no view is touched.
                if (activity == null || isRemoving)
                    return

                if (!memberProvider.isLoggedIn) {
                    return
                }

                (view as ImageView).setImageDrawable(drawable)
                // A default avatar restores the plain color header instead of blurring the image.
                if (isDefaultAvatar) {
                    setHeaderDrawable(activity!!, avatarBackground!!)
                    headerController?.setHeaderBackground(headerDrawable)
                } else if (drawable != null) {
                    val rawBitmap = ImageUtils.drawableToBitmap(drawable)
                    // Crops to screenWidth × avatarHeight (for example 1080 × 660) before
                    // blurring. A null crop ends the callback and leaves the header unchanged.
                    val background = ImageUtils.centerCrop(rawBitmap, screenWidth, avatarHeight) ?: return

                    // Blurry 4 has no callback for a bitmap: the blur is drawn into a spare view.
                    val blurView = ImageView(activity)
                    jp.wasabeef.blurry.Blurry.with(activity).radius(2).from(background).into(blurView)
                    (blurView.drawable as BitmapDrawable).let { fastBlurDrawable ->
                            if (activity == null || activity!!.isFinishing)
                                // Because let is inline, this return leaves setResource itself.
                                return

                            setHeaderDrawable(activity!!, fastBlurDrawable)
                            headerController?.setHeaderBackground(headerDrawable)
                    }
                } else {
                    // Reached when a non-default avatar loads as a null drawable.
                    Logger.logDebug(TAG, "[refreshAvatar] load fail!!")
                }
            }
        }

        // The memory cache is allowed and decoded resources are cached on disk, so reloading the
        // same address or path avoids decoding it again.
        val options = com.bumptech.glide.request.RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
        imageLoader.load(pictureUrl)
                .apply(options)
                .into(backgroundTarget)
    }

    /**
     * Defaults to the stored member info and does nothing on null. Otherwise it copies pictureUrl
     * into the bean and passes the bean to each card's fillProfileInfo. onNavigateUp and the
     * contact refresh call it on a clone, and submitMemberInfo calls it on the stored bean.
     */
    private fun bindMemberInfo(memberInfo: MemberXInfoBean? = this.memberInfo) {
        if (memberInfo != null) {
            memberInfo.pictureUrl = pictureUrl
            accountCard?.fillProfileInfo(memberInfo)
            personalCard?.fillProfileInfo(memberInfo)
            contactCard?.fillProfileInfo(memberInfo)
        }
    }

    private fun submitMemberInfo(isPopupActivity: Boolean) {
        val memberInfo = memberInfo ?: return

        // Binds into the stored bean itself, so its pictureUrl now matches the last value
        // refreshAvatar set.
        bindMemberInfo()

        val pictureUrl = memberInfo.pictureUrl

        // A non-blank value that UrlBuilder.isHttpUrl rejects is treated as the local path of a
        // new crop and sent as well. For example, a file path from the cropper takes this branch,
        // while a blank value or a web address uses the two-argument call.
        if (!pictureUrl.isBlank() && !UrlBuilder.isHttpUrl(pictureUrl)) {
            viewModel.updateMemberInfo(isPopupActivity, memberInfo, pictureUrl)
        } else { // No new local avatar selected.
            viewModel.updateMemberInfo(isPopupActivity, memberInfo)
        }
    }

    private fun showUnsavedChangesDialog() {
        if (activity == null || isRemoving) {
            return
        }

        val dialog = MessageDialog()
        val title = activity!!.resources.getString(R.string.dlg_title_data_not_save)
        dialog.setTitle(title)

        val message = activity!!.resources.getString(R.string.dlg_msg_data_not_save)
        dialog.setMessage(message)

        val confirm = activity!!.resources.getString(R.string.dlg_btn_confirm)
        val cancel = activity!!.resources.getString(R.string.dlg_btn_cancel)
        // Only confirm and cancel buttons are shown, because the neutral text is null.
        dialog.setButtons(confirm, cancel, null)
        dialog.setListener(object : TripleButtonListener {
            override fun onPositive(dialogInterface: DialogInterface, tag: Int) {
                // Confirm submits in popup mode. The cancel and neutral handlers are empty, so the
                // dialog just closes and the screen stays open, since onNavigateUp already
                // returned true.
                submitMemberInfo(true)
            }

            override fun onNegative(dialogInterface: DialogInterface, tag: Int) {
            }

            override fun onNeutral(dialogInterface: DialogInterface, tag: Int) {
            }
        })
        dialog.createDialog(activity).show()
    }

    private fun showContactNotice() {
        if (activity == null || isRemoving) {
            return
        }

        val dialog = MessageDialog()
        dialog.setTitle(resources.getString(R.string.member_winning_notice_title))

        val noticeArr = resources
                .getStringArray(R.array.contact_winning_notice)
        // Joins the string array into one numbered text for the message.
        dialog.setMessage(JsonUtils.buildNumberedText(noticeArr))

        dialog.setButtons(resources.getString(R.string.member_noted), null, null)
        dialog.createDialog(activity).show()
    }

    private fun showCustomDialog() {
        if (activity == null || isRemoving) {
            return
        }

        val dialog = PhoneVerifyDialog()
        dialog.createDialog(activity).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.logDebug(TAG, "[onActivityResult] request code: ", requestCode, ", resultCode: ", resultCode)

        when (requestCode) {
            // Success needs RESULT_OK and an output Uri. The avatar is marked non-default before
            // the refresh, and the path is empty when FileHelper finds none.
            UCrop.REQUEST_CROP -> if (resultCode == Activity.RESULT_OK && data != null && UCrop.getOutput(data) != null) {
                val outputUri = UCrop.getOutput(data)
                val path = FileHelper.getRealPathFromUri(activity, outputUri) ?: ""
                memberInfo?.isDefaultAvatar = false
                refreshAvatar(false, path)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.logWarn(TAG, "REQUEST_CODE_CROP_IMAGE, canceled")
            } else {
                // Any other outcome shows a toast and resizes the originally picked image in the
                // background with compression, so the avatar can still change.
                Logger.logWarn(TAG, "REQUEST_CODE_CROP_IMAGE, result fail or no data!")
                /* Try to resize image anyway */
                val err = getString(R.string.member_auto_crop_image)
                Toast.makeText(activity, err, Toast.LENGTH_SHORT).show()
                cropAvatar(imageUri, true)
            }
            // This is the branch the logs call the image pick. It needs RESULT_OK and a returned
            // Uri.
            4099 -> if (resultCode == Activity.RESULT_OK && data?.data != null) {
                imageUri = data.data

                // A Uri that is not an image only shows a toast. Otherwise the cropper is asked
                // for 200×200 output, and if it cannot start, the same background resize is used.
                if (!ImageUtils.isImageUri(activity, imageUri)) {
                    val err = getString(R.string.member_crop_image_wrong_format)
                    Toast.makeText(activity, err, Toast.LENGTH_SHORT).show()
                    return
                }
                val started = ImageUtils.cropImage(activity, imageUri, 200, 200)
                if (!started) {
                    Logger.logWarn(TAG, "Crop fail, resize anyway")
                    cropAvatar(imageUri, true)
                }
            } else {
                Logger.logWarn(TAG, "REQUEST_CODE_PICK_IMAGE, result fail or no data!")
                // Also clears imageUri, so a later fallback cannot reuse a stale image.
                imageUri = null
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateCards(memberInfo: MemberXInfoBean) {
        this.memberInfo = memberInfo
        activityListener?.setSaveButtonVisibility(0)
        // Also overwrites pictureUrl with the loaded value, so any unsaved local avatar path is
        // dropped.
        refreshAvatar(memberInfo.isDefaultAvatar, memberInfo.pictureUrl)
    }

    private fun cropAvatar(imageUri: Uri?, compress: Boolean) {
        if (imageUri == null)
            return

        // Cancels the older task first, so only the latest pick updates the avatar.
        cropTask?.cancel(false)
        cropTask = AvatarCropTask(imageUri, compress)
        cropTask?.execute()
    }

    /**
     * Declared as an inner class so it can read the fragment's activity and memberInfo. The resize
     * runs on a worker thread and the result is handled on the main thread.
     */
    private inner class AvatarCropTask internal constructor(private val uri: Uri, private val compress: Boolean) : AsyncTask<Void, Void, String>() {

        override fun doInBackground(vararg params: Void): String? {
            // Resizes to 200×200 and compresses when asked. A null return means the resize failed.
            return ImageUtils.getResizedImageFile(activity, uri, 200, 200, compress)
        }

        override fun onPostExecute(croppedPath: String?) {
            // Ignores the result once the host activity is gone or finishing.
            if (activity == null || activity!!.isFinishing)
                return

            if (croppedPath == null) {
                Toast.makeText(activity!!, getString(R.string.member_crop_image_fail), Toast.LENGTH_SHORT).show()
            } else if (memberInfo != null) {
                memberInfo!!.isDefaultAvatar = false
                refreshAvatar(false, croppedPath)
            }
        }
    }

    private fun showMessageDialog(alertBean: AlertBean) {
        // Closes any previous alert so only one is on screen.
        CommonUtils.dismissDialog(dialog)
        val d = ConfirmDialog()
        d.setMessage(alertBean.message)

        val alertType = alertBean.type

        // Types 5 and 8 get confirm actions: 5 shows OK and opens the intent from
        // IntentFactory.createMemberIntent, and 8 sets no button text and finishes the host on
        // confirm. Every other type shows OK only.
        when (alertType) {
            5 -> {
                d.setButtonText(getString(R.string.dlg_btn_ok))
                d.setListener(object : ConfirmListener {
                    override fun onConfirm(di: DialogInterface, tag: Int) {
                        val intent = IntentFactory.createMemberIntent(activity, 0)
                        startActivity(intent)
                    }
                })
            }
            8 -> {
                d.setListener(object : ConfirmListener {
                    override fun onConfirm(dialogInterface: DialogInterface, tag: Int) {
                        activity?.finish()
                    }
                })
            }
            else -> {
                d.setButtonText(getString(R.string.dlg_btn_ok))
            }
        }

        // Stored so the next alert and onDestroyView can dismiss it.
        dialog = d.create(activity)
        dialog?.show()
    }

    private fun openServiceTerms(isPrivacyPolicy: Boolean) {
        val intent = Intent(activity, ServiceTermActivity::class.java)
        // Both links open the same activity, and the flag chooses the privacy policy or the
        // service terms.
        intent.putExtras(ServiceTermActivity.Builder.forPrivacyPolicy(isPrivacyPolicy).build())
        activity?.startActivity(intent)
    }

    private fun trackScreen() {
        // Runs from onViewCreated, so each new view logs the screen and the DMP item again and
        // starts a new dmpTracker session.
        val page = activity?.resources?.getString(R.string.ga_screen_member_profile)
        Analytics2.logScreen(page)
        trackDmp(getString(R.string.dmp_member_profile))
        dmpTracker.startSession()
    }

    private fun trackDmp(keySuffix: String) {
        val item = DmpReqVo.Page.Item()
        item.name = keySuffix
        // The key suffix serves as both identifiers and as the item name.
        requestProvider.updateItem(keySuffix, keySuffix, item)
    }

    private fun setCardsVisible(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE

        // Toggle the bottom terms group and subtitle.
        termsGroup?.visibility = visibility
        profileSubtitle?.visibility = visibility
    }

    fun clearState() {}

    companion object {
        /**
         * Used as the log tag and as the HitApiClient argument.
         */
        private val TAG = ProfileInfoFragment::class.java.simpleName
    }
}
