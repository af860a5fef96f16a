/*
 * Builds DMP tracking reports for pages, categories, items and campaigns and posts them through
 * DmpApi. Each send first checks for a cookie id. That id is filled in asynchronously by
 * collectAdvertisingId() from the advertising id, lowercased and MD5-hashed, so reports sent
 * before that finishes are dropped. Each request combines the cookie id, a ten-digit session key
 * that is renewed after 30 idle minutes, the hashed device id, login details, the last known GPS
 * position and the et_token cookie. dmpId and userId are read from the DmpProperty taken from
 * EtAppController at construction.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import android.location.LocationManager
import android.os.AsyncTask
import android.text.format.DateUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import net.lantetix.phone.helper.CommonUtils
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo
import net.lantetix.phone.mvp.model.api.DmpApi
import net.lantetix.phone.mvp.model.api.DmpApiClient
import net.lantetix.phone.util.EtAppController
import net.lantetix.phone.util.CookieUtils
import net.lantetix.phone.util.CryptoUtils
import net.lantetix.phone.util.DmpProperty
import net.lantetix.phone.util.LocationUtil
import net.lantetix.phone.util.Logger
import java.io.IOException
import java.lang.reflect.Type

class DmpTracker(applicationContext: Context) : IEtDmpClient {

    private val context: Context
    private val userSession: IEtMemberX
    private val dmpApi: DmpApi

    private val dateTimeManager = DateTimeHelper("yyyy-MM-dd HH:mm:ss")
    /**
     * Written on the AsyncTask's background thread and read by the send methods on the caller's
     * thread.
     */
    @Volatile
    private var cookieId = ""
    private var sessionKey = ""
    private var lastSessionTime: Long = 0
    private var deviceIdentity: DmpProperty

    init {
        this.context = applicationContext
        this.userSession = ProviderRegistry.memberX

        val dmpApiClient =
            DmpApiClient(TAG, ProviderRegistry.retrofitApi, ProviderRegistry.appData)
        this.dmpApi = dmpApiClient

        this.deviceIdentity = EtAppController.dmpProperty
    }

    @Synchronized
    fun collectAdvertisingId() {
        // The task runs in the background, so cookieId is usually still empty when this method
        // returns.
        val advertisingIdTask = AdvertisingIdTask()
        advertisingIdTask.execute(context)

        val gsonBuilder = GsonBuilder()
        val configuredBuilder = gsonBuilder.serializeNulls()
        configuredBuilder.registerTypeAdapter(String::class.java, StringJsonSerializer()).create()
    }

    inner class AdvertisingIdTask : AsyncTask<Context, Void, Void>() {
        override fun doInBackground(vararg contexts: Context): Void? {

            try {
                // Only the first context is used. Any of the four caught exceptions leaves
                // cookieId at its previous value.
                val gplayServiceInfo = AdvertisingIdClient.getAdvertisingIdInfo(contexts[0])
                if (gplayServiceInfo != null) {
                    val advertisingId = gplayServiceInfo.id
                    cookieId = normalizeCookieId(advertisingId)
                }

                Logger.logDebug(TAG, "Get cookieId: ", cookieId)

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: com.google.android.gms.common.GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: com.google.android.gms.common.GooglePlayServicesRepairableException) {
                e.printStackTrace()
            }

            return null
        }

        private fun normalizeCookieId(id: String): String {
            // Ids made only of zeros and dashes are not usable
            if (!(id.isEmpty() || id.matches("[0-]*".toRegex()))) {
                cookieId = id.toLowerCase()
                cookieId = CryptoUtils.encode(CryptoUtils.EncodeType.MD5, cookieId) ?: ""
            }

            return cookieId
        }
    }

    override fun sendPage(eventProperty: String?) {
        // dmpId serves as the event property, so page views are reported under the default DMP
        // property.
        val dmpId = this.dmpId
        sendEvent(dmpId, eventProperty)
    }

    override fun sendEvent(property: String, eventProperty: String?) {
        if (!checkTraceable()) {
            return
        }

        // Page
        val page = DmpReqVo.Page("home")
        page.title = eventProperty
        if (!eventProperty.isNullOrEmpty()) {
            // Example: eventProperty "news" gives uri "/home/news". The title is set even when it
            // is null.
            page.uri = String.format("/home/%s", eventProperty)
        }

        // Request
        val request = buildRequest(property, page)
        dmpApi.sendDmpReport(request)
    }

    override fun sendCategoryView(category: DmpReqVo.Page.Category) {
        sendCategory(dmpId, category)
    }

    override fun sendCategory(eventProperty: String, category: DmpReqVo.Page.Category) {
        if (!checkTraceable()) {
            return
        }

        // Page
        val page = DmpReqVo.Page("category")
        if (!category.name.isNullOrEmpty()) {
            // Example: a category named "sports" gives uri "/category/sports"; with no name, the
            // uri is left unset.
            page.uri = String.format("/category/%s", category.name)
        }
        page.category = category

        // Request
        val request = buildRequest(eventProperty, page)
        dmpApi.sendDmpReport(request)
    }

    override fun sendItem(eventProperty: String?, eventType: String?, item: DmpReqVo.Page.Item) {
        sendItemWithCategory(dmpId, eventProperty, eventType, item)
    }

    override fun sendItemWithCategory(
        property: String,
        eventProperty: String?,
        eventType: String?,
        item: DmpReqVo.Page.Item
    ) {
        if (!checkTraceable()) {
            return
        }

        // Page
        val page = DmpReqVo.Page("item")
        page.title = eventProperty
        if (!eventType.isNullOrEmpty()) {
            // Example: eventType "view" gives uri "/item/view".
            page.uri = String.format("/item/%s", eventType)
        }
        page.item = item

        // Request
        val request = buildRequest(property, page)
        dmpApi.sendDmpReport(request)
    }

    override fun updateItem(eventProperty: String?, eventType: String?, item: DmpReqVo.Page.Item) {
        updateItemWithUri(dmpId, eventProperty, eventType, item)
    }

    fun updateItemWithUri(
        property: String,
        eventProperty: String?,
        eventType: String?,
        item: DmpReqVo.Page.Item
    ) {
        if (!checkTraceable()) {
            return
        }

        // Page
        val page = DmpReqVo.Page("item")
        page.title = eventProperty
        // Unlike sendItemWithCategory, eventType is used as the uri verbatim, and it may be null.
        page.uri = eventType
        page.item = item

        // Request
        val request = buildRequest(property, page)
        dmpApi.sendDmpReport(request)
    }

    override fun sendCampaign(eventType: String, campaign: DmpReqVo.Page.Campaign) {
        if (!checkTraceable()) {
            return
        }

        val dmpId = this.dmpId

        // Page
        val page = DmpReqVo.Page("campaign")
        page.campaign = campaign

        // Request
        val request = buildRequest(dmpId, page)
        // The event type is set on the built request rather than on the page, and the property is
        // always dmpId.
        request.eventType = eventType
        dmpApi.sendDmpReport(request)
    }

    override fun getDmpPage(timeInMilliSecs: Long): String {
        // Uses the "yyyy-MM-dd HH:mm:ss" pattern given to dateTimeManager.
        return dateTimeManager.formatTimestamp(timeInMilliSecs)
    }

    override val dmpId: String
        get() = deviceIdentity.default

    override val userId: String
        get() = deviceIdentity.dalemon

    private fun checkTraceable(): Boolean {
        if (cookieId.isEmpty()) {
            Logger.logWarn(TAG, "[checkTraceable] no cookie id!")
            return false
        }

        return true
    }

    private fun refreshSessionKey(): String {
        val now = DateTimeHelper.nowMillis()
        // A new key is made on the first call, or when more than 30 minutes have passed since the
        // previous call. Seconds are forced to ten digits: 12345678901 becomes 2345678901 by the
        // modulo, and 123456789 becomes 1234567890 by multiplying.
        if (sessionKey.isEmpty() || now - lastSessionTime > DateUtils.MINUTE_IN_MILLIS * 30) {
            lastSessionTime = now
            var sessionTime = lastSessionTime / 1000 // time in seconds
            // Keep the session key at ten digits
            if (sessionTime >= 10000000000L) {
                sessionTime %= 10000000000L
            }
            while (sessionTime < 1000000000L) {
                sessionTime *= 10
            }
            sessionKey = sessionTime.toString()
        }
        // Updated on every call, so the 30-minute window is measured from the latest report, not
        // from when the key was created.
        lastSessionTime = now

        return sessionKey
    }

    private fun buildRequest(eventProperty: String, page: DmpReqVo.Page): DmpReqVo {
        // DMP base
        val request = DmpReqVo(cookieId, refreshSessionKey())
        request.eventProperty = eventProperty
        request.page = page
        request.app.deviceId = resolveDeviceId()

        // DMP user
        val loggedIn = userSession.isLoggedIn
        // User data is attached only when logged in, and verified is set only when memberInfo
        // exists. It is 1 when isPhoneVerificationInNeed is true and 0 otherwise.
        if (loggedIn) {
            val user = DmpReqVo.User()
            user.id = userSession.fixedBean.userId
            val memberInfo = userSession.memberInfo
            if (memberInfo != null) {
                user.verified = if (memberInfo.isPhoneVerificationInNeed) 1 else 0
            }

            request.user = user
        }

        // DMP gps
        val locationManager = context
            .getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager != null) {
            // GPS is attached only when the location service and a last position are both
            // available.
            val latLng = LocationUtil.getLatLng(locationManager)
            if (latLng != null) {
                val gps = DmpReqVo.Gps()
                gps.lat = latLng.latitude
                gps.lng = latLng.longitude
                request.gps = gps
            }
        }

        // Map the et_token cookie
        var etToken = CookieUtils.getCookie(context, "et_token")
        // A missing cookie is treated as empty, and cookieMapping is attached only for a non-empty
        // token.
        if (etToken == null) {
            etToken = ""
        }
        if (etToken.length > 0) {
            val cookieMapping = DmpReqVo.CookieMapping()
            cookieMapping.etToken = etToken
            request.cookieMapping = cookieMapping
        }

        return request
    }

    private fun resolveDeviceId(): String {
        // A missing identifier becomes "" and is returned unhashed; any other identifier is
        // lowercased and MD5-hashed.
        var deviceId: String? = CommonUtils.getDeviceIdentifier(context)

        if (deviceId == null) {
            deviceId = ""
        }

        if (deviceId.length > 0) {
            val encodeType = CryptoUtils.EncodeType.MD5
            val id = deviceId.toLowerCase()
            deviceId = CryptoUtils.encode(encodeType, id)
        }

        return deviceId!!
    }

    // Type adapter for gson
    class StringJsonSerializer : JsonSerializer<String> {

        /**
         * Blank strings, including whitespace-only ones, are written as JSON null instead of as
         * text.
         */
        override fun serialize(src: String, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
            return if (src.isBlank()) null else JsonPrimitive(src)
        }
    }

    companion object {
        private val TAG = DmpTracker::class.java.simpleName
    }

}
