package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.WeatherBean

/**
 * Gathers data related to login.
 */
interface SessionStore {
    /**
     * Sets logged in status.
     */
    fun setLoggedIn(isLoggedIn: Boolean)

    /**
     * Whether or not the user is currently logged in.
     */
    fun isLoggedIn():Boolean

    /**
     * Sets session token.
     */
    fun setSessionToken(sessionToken: String)

    /**
     * Gets a session token.
     */
    fun getSessionToken():String?

    /**
     * Get account name for currently logged in session.
     */
    fun getAccountName():String

    fun queryItems(weather:WeatherBean,stationName:String):List<DailyWeatherBean>
}
