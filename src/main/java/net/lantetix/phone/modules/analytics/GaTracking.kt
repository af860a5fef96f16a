/*
 * Routes analytics calls through the GaSender interface: createTracker returns either a sender
 * that posts hits to Google Analytics or one whose methods do nothing. The real sender builds both
 * trackers in its constructor and stores them in the object's shared fields, and getTracker picks
 * from those fields by GaTrackerKind. Screen and campaign calls set the screen name and send a
 * screen-view hit directly. Event, raw and indexed hits go through one send path that clears
 * custom dimensions and metrics afterwards. The shared tracker fields stay null until the first
 * real sender is built, and each later build replaces them for every existing sender.
 */
package net.lantetix.phone.modules.analytics

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import net.lantetix.ETStarCN.R
import net.lantetix.phone.util.Logger

object GaTracking {
    /**
     * Shared by every GaTrackerImpl instance; each construction overwrites it, so an older sender
     * starts posting through the newest tracker.
     */
    private var appTracker: Tracker? = null
    private var testTracker: Tracker? = null

    private val TAG = GaTracking::class.java.simpleName



    /**
     * Callers use only this type, so createTracker's flag can swap the real sender for the no-op
     * one without changing call sites.
     */
    interface GaSender {
        enum class GaTrackerKind {
            APP, TEST
        }

        fun sendScreen(
            type: GaTrackerKind,
            screenName: String?
        )

        fun sendCampaign(
            type: GaTrackerKind,
            source: String?,
            campaignCode: String?
        )

        fun sendEvent(
            type: GaTrackerKind,
            category: String,
            action: String?,
            label: String?
        )

        fun sendHits(
            type: GaTrackerKind,
            hits: Map<String, String>
        )

        fun sendIndexed(
            type: GaTrackerKind,
            hitType: Int,
            hits: Map<String, String>
        )

        fun setAdvertisingIdCollection(
            type: GaTrackerKind,
            enabled: Boolean
        )
    }


    /**
     * Sender that posts to Google Analytics. When the tracker for a kind is null, each send logs a
     * warning and drops the hit, while setAdvertisingIdCollection skips silently.
     */
    private class GaTrackerImpl(applicationContext: Context) : GaSender {

        /**
         * Tag for the null-tracker warnings. It is empty until createTracker assigns it after
         * construction, and the init block logs under TAG instead.
         */
        var logTag: String = ""

        /**
         * Builds both trackers from XML configuration resources and stores them in the object's
         * shared fields rather than in this instance.
         */
        init {
            val instance = GoogleAnalytics.getInstance(applicationContext)
            appTracker = instance.newTracker(R.xml.app_tracker)
            testTracker = instance.newTracker(R.xml.test_tracker)
            Logger.logDebug(TAG, "GATracker initialized successfully!")
        }

        /**
         * The when covers both kinds, so adding a kind needs a branch here; the result is null
         * while the matching shared field is unset.
         */
        private fun getTracker(type: GaSender.GaTrackerKind): Tracker? {
            return when (type) {
                GaSender.GaTrackerKind.APP -> appTracker
                GaSender.GaTrackerKind.TEST -> testTracker
            }
        }

        /**
         * Clears custom dimensions 1–4 and metrics 1–9 that callers may have set on the tracker,
         * so values meant for one hit are not carried onto the next. Only the sendHits and
         * sendIndexed paths call this; screen and campaign hits leave them in place.
         */
        private fun resetCustomDimensions(tracker: Tracker) {
            // Reset dimensions.
            tracker.set("&cd1", null)
            tracker.set("&cd2", null)
            tracker.set("&cd3", null)
            tracker.set("&cd4", null)
            // Reset metrics.
            tracker.set("&cm1", null)
            tracker.set("&cm2", null)
            tracker.set("&cm3", null)
            tracker.set("&cm4", null)
            tracker.set("&cm5", null)
            tracker.set("&cm6", null)
            tracker.set("&cm7", null)
            tracker.set("&cm8", null)
            tracker.set("&cm9", null)
        }

        override fun sendScreen(
            type: GaSender.GaTrackerKind,
            screenName: String?
        ) {
            // A null screen name drops the call without any warning, unlike a missing tracker.
            if (screenName != null) {
                val tracker = getTracker(type)
                if (tracker == null) {
                    Logger.logWarn(logTag, "[$type] sendScreen, tracker is null!!")
                    return
                }

                // The screen name is set on the tracker rather than on the hit, so it also stays
                // for later hits sent through this tracker.
                tracker.setScreenName(screenName)
                tracker.send(HitBuilders.ScreenViewBuilder().build())
            }
        }

        override fun sendCampaign(
            type: GaSender.GaTrackerKind,
            source: String?,
            campaignCode: String?
        ) {
            // Both values are needed; if either is null, nothing is sent or logged.
            if (source != null && campaignCode != null) {
                val tracker = getTracker(type)
                if (tracker == null) {
                    Logger.logWarn(logTag, "[$type] sendGACampaign, tracker is null!!")
                    return
                }

                // The source doubles as the screen name, and campaignCode is parsed as a URL whose
                // campaign parameters are copied onto the screen-view hit.
                tracker.setScreenName(source)
                tracker.send(
                    HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignCode).build()
                )
            }
        }

        override fun sendEvent(
            type: GaSender.GaTrackerKind,
            category: String,
            action: String?,
            label: String?
        ) {
            // A null action drops the event, while a null label is just left out: category "c",
            // action "a" and label null give an event hit with only category and action.
            if (action != null) {
                val eventBuilder = HitBuilders.EventBuilder().setCategory(category).setAction(action)
                if (label != null) {
                    eventBuilder.setLabel(label)
                }
                val eventHit = eventBuilder.build()
                // Going through sendHits means a missing tracker is reported with the generic send
                // warning, and custom dimensions are cleared after the event.
                sendHits(type, eventHit)
            }
        }

        override fun sendHits(
            type: GaSender.GaTrackerKind,
            hits: Map<String, String>
        ) {
            val tracker = getTracker(type)
            if (tracker == null) {
                Logger.logWarn(logTag, "[$type] send, tracker is null!!")
                return
            }

            tracker.send(hits)
            resetCustomDimensions(tracker)
        }

        /**
         * Sends the map through the same steps as sendHits, including the dimension and metric
         * reset afterwards.
         */
        override fun sendIndexed(
            type: GaSender.GaTrackerKind,
            hitType: Int,
            hits: Map<String, String>
        ) {
            val tracker = getTracker(type)
            if (tracker == null) {
                Logger.logWarn(logTag, "[$type] send, tracker is null!!")
                return
            }

            tracker.send(hits)
            resetCustomDimensions(tracker)
        }

        override fun setAdvertisingIdCollection(
            type: GaSender.GaTrackerKind,
            enabled: Boolean
        ) {
            val tracker = getTracker(type)
            if (tracker != null) {
                tracker.enableAdvertisingIdCollection(enabled)
            }
        }
    }

    /**
     * Every method returns at once, so a disabled sender never reads or creates the shared
     * trackers.
     */
    class GaNoOpSender : GaSender {
        override fun sendScreen(
            type: GaSender.GaTrackerKind,
            screenName: String?
        ) {

        }

        override fun sendCampaign(
            type: GaSender.GaTrackerKind,
            source: String?,
            campaignCode: String?
        ) {

        }

        override fun sendEvent(
            type: GaSender.GaTrackerKind,
            category: String,
            action: String?,
            label: String?
        ) {

        }

        override fun sendHits(
            type: GaSender.GaTrackerKind,
            hits: Map<String, String>
        ) {

        }

        override fun sendIndexed(
            type: GaSender.GaTrackerKind,
            hitType: Int,
            hits: Map<String, String>
        ) {

        }

        override fun setAdvertisingIdCollection(
            type: GaSender.GaTrackerKind,
            enabled: Boolean
        ) {

        }
    }

    /**
     * enable picks the sender. logTag only reaches the real sender, and it is assigned via apply
     * after that sender's init block has already run.
     */
    fun createTracker(enable: Boolean, applicationContext: Context, logTag: String): GaSender {
        Logger.logDebug(TAG, "GATracker [create] enable $enable")
        return if (enable) {
            GaTrackerImpl(applicationContext).apply {
                this.logTag = logTag
            }
        } else {
            GaNoOpSender()
        }
    }


}
