/*
 * Drives up to three Lottie buttons that show the events of the current beacon campaign. bindView
 * finds or inflates the button layout and collects the buttons, refresh shows them and binds each
 * button to the event at the same index, and reset stops and clears everything. Each bound button
 * carries its event id in its tag. notifyEventReceived uses that tag to start the animation of
 * buttons whose event matches a detected beacon and to stop the rest. Animation JSON comes from
 * the campaign map cache, keyed by URL, or is downloaded and stored there, with a drawable
 * placeholder when none is available.
 */
package net.lantetix.phone.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.Cancellable
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.OnCompositionLoadedListener
import com.google.gson.JsonElement
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer
import io.reactivex.schedulers.Schedulers
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.setViewVisibility
import net.lantetix.phone.mvp.data.bean.BeaconCampaignBean
import net.lantetix.phone.mvp.model.api.MiscApi
import net.lantetix.phone.mvp.provider.IEtBeacon
import net.lantetix.phone.util.IntentFactory
import net.lantetix.phone.util.Logger

/**
 * Beacon會有最多3個活動按鈕
 */
class BeaconButtonsHelper(private val apiModel: MiscApi, private val beacon: IEtBeacon) {

    companion object {
        private val TAG = BeaconButtonsHelper::class.java.simpleName
    }

    private val placeholderResId: Int = R.drawable.btn_beacon_event
    private var beaconRoot: View? = null
    /**
     * Filled by bindView in layout order; index i shows event i of the campaign's event list.
     */
    private val buttonViews: MutableList<LottieAnimationView> = ArrayList()
    private val disposables = EtCompositeDisposable(CompositeDisposable())
    /**
     * Holds pending composition loads by event id; they are cancelled on rebind and on reset so a
     * late result does not land on a reused button.
     */
    private val lottieCompositionMap = HashMap<Long, Cancellable>()

    /**
     *  Beacon Buttons
     */
    fun bindView(rootView: ViewGroup) {

        // The layout is only inflated when a campaign exists. Without one, beaconRoot may stay
        // null and bindView collects no buttons.
        if (beacon.hasCampaign) {
            if (beaconRoot == null) {
                beaconRoot = rootView.findViewById(R.id.beacon_root)
                if (beaconRoot == null) {
                    LayoutInflater.from(rootView.context).inflate(R.layout.layout_beacon_buttons, rootView)
                    beaconRoot = rootView.findViewById(R.id.beacon_root)
                }
            }
        }

        // Cleared first so a repeated bindView does not keep buttons from a previous root.
        buttonViews.clear()
        beaconRoot?.let { root ->
            intArrayOf(
                R.id.button_1,
                R.id.button_2,
                R.id.button_3
            ).map { id -> root.findViewById<LottieAnimationView>(id)?.let { buttonViews.add(it) } }
            onRootHidden(root)
        }
    }

    fun refresh() {
        if (beacon.hasCampaign) {
            beaconRoot?.setViewVisibility(true)
            updateButtons()
        } else {
            // There is no active Beacon campaign.
            reset()
        }
    }

    fun reset() {
        disposables.clear()
        lottieCompositionMap.values.forEach { lottie ->
            lottie.cancel()
        }
        lottieCompositionMap.clear()

        buttonViews.forEach { button ->
            if (button.isAnimating) {
                button.cancelAnimation()
                button.setFrame(0)
            }
            // Clearing the image makes the next updateButtons rebind every active event, since a
            // null drawable forces bindButton.
            button.setImageDrawable(null)
        }

        beaconRoot?.setViewVisibility(false)
    }

    /**
     *  Beacon Detection
     */
    fun notifyEventReceived(beaconIdList: List<Long>, proximityList: List<String>) {
        if (buttonViews.isEmpty()) {
            return
        }

        // Brought up to date first so the tags read below match the current event list.
        updateButtons()

        // calculate beacon event matching beaconIdList
        val activeEventIdList = mutableListOf<Long>()
        // Chains beacon id to beacon item to event. For example, if detected beacon 7 is listed
        // with event 3 and event 3 is active, 3 is added. Unknown beacons, unknown events and
        // inactive events add nothing.
        if (beaconIdList.isNotEmpty()) {
            val currentCampaign = beacon.currentCampaign
            if (currentCampaign != null) {
                beaconIdList.forEach { beaconId ->
                    currentCampaign.beaconList.find {
                        it.beaconId == beaconId
                    }?.let { beaconItem ->
                        currentCampaign.eventList.find {
                            it.eventId == beaconItem.eventId
                        }?.takeIf { it.isActive }?.let { event ->
                            activeEventIdList += event.eventId
                        }
                    }
                }
            }
        }

        // highlight buttons
        buttonViews.forEachIndexed { idx, button ->
            val eventId = getEventId(button)
            // Untagged buttons never animate.
            val isAnimationExpectedToOn = eventId?.let { activeEventIdList.contains(it) } ?: false
            Logger.logDebug(TAG, "[notifyEventReceived] $idx - eventId: ${button.tag}, contain: $isAnimationExpectedToOn, isAnimating: ${button.isAnimating}")
            setAnimating(button, isAnimationExpectedToOn)
        }
    }

    private fun setAnimating(button: LottieAnimationView, isAnimationExpectedToOn: Boolean) {
        if (isAnimationExpectedToOn) {
            if (!button.isAnimating) {
                button.playAnimation()
            }
        } else {
            if (button.isAnimating) {
                // Stopping also rewinds to frame 0 so the button rests on its first frame.
                button.cancelAnimation()
                button.setFrame(0)
            }
        }
    }

    private fun updateButtons() {
        val currentCampaign = beacon.currentCampaign
        val eventList = currentCampaign?.eventList
        // A button with no event at its index, or with no campaign at all, is hidden with GONE.
        buttonViews.forEachIndexed { idx, button ->
            val event = eventList?.getOrNull(idx)
            if (event != null) {
                val eventId = getEventId(button)
                // A button is rebound only when untagged, tagged with another event, or imageless,
                // so a refresh does not re-download an already shown animation. Inactive events
                // are just hidden.
                if (event.isActive && (eventId != event.eventId || button.drawable == null)) {
                    // event on
                    bindButton(event, button)
                }
                button.setViewVisibility(event.isActive, View.GONE)
            } else {
                button.setViewVisibility(false, View.GONE)
            }
        }
    }

    private fun getEventId(button: View) : Long? {
        return button.tag?.let { it as Long }
    }

    private fun bindButton(event: BeaconCampaignBean.BeaconEvent, button: LottieAnimationView?) {
        val eventId = event.eventId
        // Cancels any load still pending for this event before starting a new one.
        lottieCompositionMap.remove(eventId)?.cancel()
        button?.let { btn ->
            btn.setOnClickListener { v ->
                beacon.getCampaignUrl(eventId)?.let { url ->
                    Logger.logDebug(TAG, "[requestButtonImage] click event $eventId, url $url")
                    val intentWebView = IntentFactory.createWebViewIntent(v.context, url, eventId)
                    try {
                        v.context.startActivity(intentWebView)
                    } catch (e: Exception) {
                        Logger.logDebug(TAG, e, "[requestButtonImage] click")
                    }
                }
            }

            btn.cancelAnimation()
            // The tag is set before the image arrives, so notifyEventReceived can match this
            // button while the download is still running.
            btn.tag = eventId

            val targetUrl: String = event.animationUrl
            if (targetUrl.isBlank()) {
                showPlaceholder(btn)
            } else {
                // The campaign map is keyed by animation URL and holds the animation's JSON text,
                // not a file path, despite the variable names.
                val localFilePath = beacon.getCampaignMap()[targetUrl]
                if (localFilePath != null && localFilePath.isNotBlank()) {
                    Logger.logDebug(TAG, "[requestButtonImage] use cache $eventId")
                    loadLottieComposition(btn, eventId, localFilePath)
                } else {
                    Logger.logDebug(TAG, "[requestButtonImage] use server $eventId")
                    // The BiConsumer gets either a value or an error. On error jsonElement is null
                    // and the placeholder is shown. Results arrive on the main thread because of
                    // observeOn.
                    disposables.add(
                        apiModel.getService().getJsonResponse("Event_${eventId}", targetUrl)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                BiConsumer<JsonElement, Throwable> { jsonElement, throwable ->
                                    val filePath = jsonElement?.let {
                                        try {
                                            jsonElement.toString()
                                        } catch (e: AssertionError) {
                                            Logger.logInfo(TAG, e, "[requestButtonImage] failed to jsonElement.toString()")
                                            null
                                        }
                                    }
                                    if (filePath != null) {
                                        // Caching the JSON under the URL lets a later bind of the
                                        // same URL skip the download.
                                        beacon.getCampaignMap()[targetUrl] = filePath
                                        loadLottieComposition(btn, eventId, filePath)
                                    } else {
                                        showPlaceholder(btn)
                                    }
                                }
                            )
                    )
                }
            }
        }
    }

    private fun loadLottieComposition(button: LottieAnimationView, eventId: Long, filePath: String) {
        val cancellable = LottieComposition.Factory.fromJsonString(filePath, object : OnCompositionLoadedListener {
            override fun onCompositionLoaded(composition: LottieComposition?) {
                if (composition != null) {
                    button.setComposition(composition)
                } else {
                    Logger.logWarn(TAG, "[loadLottieComposition] no available composition for $eventId")
                    showPlaceholder(button)
                }
            }
        })
        // The handle stays here after loading ends, until bindButton or reset removes it.
        lottieCompositionMap[eventId] = cancellable
    }

    private fun showPlaceholder(button: LottieAnimationView) {
        button.setImageResource(placeholderResId)
    }

    private fun onRootHidden(root: View) {
    }
}
