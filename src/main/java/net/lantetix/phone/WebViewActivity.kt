/*
 * Hosts a single NewsWebFragment and offers beacon-driven switching between event pages. onCreate
 * copies the launch extras into a new bundle for the fragment, marks push or deep-link popups as
 * shown, and swaps the fragment into the content frame. When beacons are scanned, onBeaconsScanned
 * matches them against the current campaign's event whose id came in the intent. It skips beacons
 * listed in the URL's collect parameter or already handled, then asks the user whether to load
 * that event's page in the fragment. The voice menu item opens VoicePageActivity with the news id
 * and the current player position and state.
 */
package net.lantetix.phone

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import java.io.Serializable
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.mvp.view.MessageView
import net.lantetix.phone.mvp.view.activity.SearchPageActivity
import net.lantetix.phone.mvp.view.activity.VoicePageActivity
import net.lantetix.phone.mvp.view.activity.VoicePlayerActivity
import net.lantetix.phone.modules.UserDialogs.ConfirmDialog
import net.lantetix.phone.modules.UserDialogs.ConfirmListener
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.BeaconUtils
import net.lantetix.phone.util.Logger
import net.lantetix.phone.video.modules.PlayerStateBean
import net.lantetix.phone.widget.bar.PopupManager

/**
 * [NewsWebFragment] hosted activity.
 */
class WebViewActivity : VoicePlayerActivity() {

    companion object {
        private val TAG = WebViewActivity::class.java.simpleName
    }
    /**
     * Set from the intent in onCreate; it is 0 when absent, which also hides the voice menu item.
     */
    private var newsId: Long = 0
    /**
     * When true, up navigation goes to SearchPageActivity instead of the declared parent.
     */
    private var isFromSearch: Boolean = false
    private var beaconEventId: Long? = null
    /**
     * Kept so that a scan arriving while the dialog is open does not stack a second dialog.
     */
    private var beaconDialog: AlertDialog? = null

    /**
     * Beacon ids already handled for the event. It is built lazily from the comma-separated
     * collect query parameter of the launch URL, and tokens that are not numbers are dropped, so
     * collect=12,ab,7 gives [12, 7]. A missing URL or parameter gives an empty list.
     * onBeaconsScanned later replaces its contents.
     */
    private val startedBeaconIdList: ArrayList<Long> by lazy {
        val idList = ArrayList<Long>()
        val url = intent.getStringExtra("net.lantetix.ETStarCN.Url")
        if (url != null) {
            val uri = Uri.parse(url)
            val startedIds = uri.getQueryParameter("collect")
            if (startedIds != null) {
                val qs = startedIds.split(",")
                if (qs.isNotEmpty()) {
                    qs.map{ it.toLongOrNull() }.forEach {
                        if (it != null) {
                            idList.add(it)
                        }
                    }
                }
            }
        }
        Logger.logDebug(TAG, "[startedBeaconIdList] $idList")
        idList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_news_content_single)
        setupToolbar()
        // A missing extras bundle is replaced by an empty one, so each read below falls back to
        // its default.
        val argument = intent.extras ?: Bundle()
        var newsUrl = argument.getString("net.lantetix.ETStarCN.Url")
        var newsTitle = argument.getString("title")
        var gaType = argument.getString("ga_type")
        var gaEventLink = argument.getString("ga_link_event")
        // Short.MIN_VALUE marks a missing kind and is passed on to the fragment unchanged.
        var kind = argument.getShort("kind", Short.MIN_VALUE)
        newsId = argument.getLong("net.lantetix.ETStarCN.Id", 0L)
        var parentId = argument.getLong("net.lantetix.ETStarCN.ParentId")
        val parentKind = argument.getInt("net.lantetix.ETStarCN.ParentNewsKind")
        var hideFooter = argument.getBoolean("key_hide_footer", false)
        var isNestedScroll = argument.getBoolean("nested_scroll", false)
        isFromSearch = argument.getBoolean("key_is_from_search", false)
        val isFirstLaunch = argument.getBoolean("net.lantetix.ETStarCN.FirstLaunch", false)
        val launchType = argument.getInt("key_launch_type")
        beaconEventId = argument.getLong("net.lantetix.ETStarCN.BeaconEventId")

        progress.setEnabled(false)
        // An empty or missing GA type falls back to the default link type string.
        if (TextUtils.isEmpty(gaType)) {
            gaType = getString(R.string.ga_link)
        }
        supportActionBar?.apply {
            title = newsTitle
            setDisplayHomeAsUpEnabled(true)
        }

        // Launch type 1 is a push open and 3 a deep-link open; each records that popup type as
        // already shown in popupManager, and other values change nothing.
        when(launchType) {
            1 -> {
                Logger.logDebug(TAG, "[onCreate] is push launch")
                popupManager.setShown(PopupManager.PopupType.PUSH, true)
            }
            3 -> {
                Logger.logDebug(TAG, "[onCreate] is deep launch")
                popupManager.setShown(PopupManager.PopupType.DEEP_LINK, true)
            }

            else -> {
                // no op
            }
        }
        //add into frame
        val newsWebFragment = NewsWebFragment()
        // Initial capacity 14 for the 13 values put below; the search flag is read again from the
        // arguments, which gives the same value as isFromSearch.
        val webFragmentBundle = Bundle(14).apply {
            putString("net.lantetix.ETStarCN.Url", newsUrl)
            putString("title", newsTitle)
            putString("ga_type", gaType)
            putString("ga_link_event", gaEventLink)
            putShort("kind", kind)
            putLong("net.lantetix.ETStarCN.Id", newsId)
            putLong("net.lantetix.ETStarCN.ParentId", parentId)
            putInt("net.lantetix.ETStarCN.ParentNewsKind", parentKind)
            putBoolean("key_hide_footer", hideFooter)
            putBoolean("nested_scroll", isNestedScroll)
            putBoolean("net.lantetix.ETStarCN.FirstLaunch", isFirstLaunch)
            putBoolean("key_is_from_search", argument.getBoolean("key_is_from_search", false))
            putInt("key_launch_type", launchType)
        }
        newsWebFragment.arguments = webFragmentBundle
        val newsWebFrameTransaction = supportFragmentManager.beginTransaction()
        newsWebFrameTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        // replace removes any fragment already in the frame, including one restored after
        // recreation, so only the new fragment remains.
        newsWebFrameTransaction.replace(R.id.news_content_single_frame, newsWebFragment)
        newsWebFrameTransaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The voice item needs a real news id and voice permission from the base class; returning
        // true shows the menu either way.
        if (newsId > 0 && isVoiceAllowed) {
            addMenuItems(menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Logs the voice-play event before opening the voice page; every other item goes to the
        // base class.
        if (item.itemId == R.id.et_action_voice) {
            Analytics2.logEvent(getString(R.string.ga_voice_play), null)
            startActivity(createVoicePageIntent())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getParentActivityIntent(): Intent? {
        return if (isFromSearch) Intent(this, SearchPageActivity::class.java)
        else super.getParentActivityIntent()
    }

    override fun getBackTargetType(): String {
        return "a"
    }

    /**
     * Returns whatever fragment sits in the content frame; onBeaconsScanned uses it to load a new
     * event URL.
     */
    override fun getCurrentFragment(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.news_content_single_frame)
    }

    /**
     * Acts only when BeaconUtils reports flag 2 set in beaconFlags, the scan found at least one
     * beacon, and no beacon dialog is showing.
     */
    override fun onBeaconsScanned(beaconIdList: List<Long>, proximityList: List<String>) {
        super.onBeaconsScanned(beaconIdList, proximityList)
        if (!BeaconUtils.isFlagSet(2.toByte(), this.beaconFlags)) {
            // no op
            return
        }

        if (beaconIdList.isEmpty()) {
            // no op
            return
        }

        if (beaconDialog?.isShowing == true) {
            // dialog is showing, let user to interact with it first.
            return
        }

        // filter event out by the event id passed in the intent.
        val registry = ProviderRegistry.beacon
        val campaign: BeaconCampaignBean? = registry.currentCampaign
        // The event must match beaconEventId from the intent and be active; otherwise no beacon is
        // picked.
        val event = campaign?.eventList?.firstOrNull { beaconEventId != null && it.eventId == beaconEventId }

        val beacon = if (campaign != null && event != null && event.isActive) {
            // Picks the first campaign beacon of that event that appeared in this scan and is not
            // in startedBeaconIdList. For example, with startedBeaconIdList [12], event beacons 12
            // and 15 and a scan of [12, 15], beacon 15 is chosen.
            campaign.beaconList.firstOrNull { item ->
                item.eventId == event.eventId
                        && !startedBeaconIdList.contains(item.beaconId)
                        && beaconIdList.contains(item.beaconId)
            }
        } else null

        if (beacon != null) {
            val eventIds = campaign?.eventList?.firstOrNull { it.eventId == beacon.eventId }
            if (eventIds != null) {
                // update started beacon ids with the event's beacons
                startedBeaconIdList.clear()
                startedBeaconIdList.addAll(eventIds.beaconIds)
            }

            Logger.logDebug(TAG, "[onBeaconReceived] sync started beacon ids(${startedBeaconIdList}) with ${beacon.beaconId}")
            val confirmDialogBuilder = ConfirmDialog()
            confirmDialogBuilder.setMessage(getString(R.string.event_beacon_dlg_msg_receive_new_beacon, beacon.name))
            confirmDialogBuilder.setButtonText(getString(R.string.dlg_btn_ok_eng))
            confirmDialogBuilder.setListener(object : ConfirmListener {
                // On confirm the event's campaign URL is handed to the fragment if it is a
                // MessageView; a null URL or another fragment type leaves the page unchanged.
                override fun onConfirm(di: DialogInterface, which: Int) {
                    // switch current news to the event url of the beacon.
                    val url = ProviderRegistry.beacon.getCampaignUrl(beacon.eventId)
                    if (url != null) {
                        Logger.logDebug(TAG, "[onBeaconReceived] click new id(${beacon.beaconId} - $url")
                        this@WebViewActivity.currentFragment?.let {
                            if (it is MessageView) {
                                it.parseNewsParams(url)
                            }
                        }
                    }
                }
            })
            // The dialog is stored before it is shown, so the isShowing check above sees it on the
            // next scan.
            beaconDialog = confirmDialogBuilder.create(this)
            beaconDialog?.show()

        } else {
            Logger.logDebug(TAG, "[onBeaconReceived] ignore beacon($beaconIdList) for event($beaconEventId)")
        }
    }

    /**
     * Builds the voice page intent with the back-to-previous flag, the m1_json extra copied from
     * this activity's intent, and a PlayerStateBean holding the news id, current playback position
     * and playing state.
     */
    private fun createVoicePageIntent(): Intent {
        val i = Intent(this, VoicePageActivity::class.java)
        // config to return to previous activity - use this activity
        i.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true)
        val statePref = PlayerStateBean()
        statePref.id = newsId
        statePref.contentPosition = getCurrentPosition2()
        statePref.isPlaying = isPlayingNow()
        i.putExtra("m1_json", intent.getStringExtra("m1_json"))
        i.putExtra("key_player_state_bean", statePref as Serializable)

        return i
    }
}
