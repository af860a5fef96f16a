/*
 * Binds a DailyWeatherBean into a small card showing location, air-quality status with its color
 * and animation, and the current, maximum and minimum temperatures. The color scheme comes from
 * selectTheme, which reads the end value of the day-period model. A payload of 1 re-applies the
 * scheme without rebinding. onRecycled clears the text and stops the animation. Clicks forward the
 * bound bean to the item-child listener.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.model.ConfigSource
import net.lantetix.phone.mvp.model.DailyWeatherModel
import net.lantetix.phone.mvp.model.DayPeriodModel
import net.lantetix.phone.mvp.model.TimeRange
import net.lantetix.phone.widget.divider.DataAdapter

internal class WeatherSmallHolder
constructor(
        itemView: View,
        private val dayPeriodModel: TimeRange = DayPeriodModel(WeatherSmallHolder::class.java.simpleName)
) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView) {

    companion object {
        private val TAG = WeatherSmallHolder::class.java.simpleName
    }

    // The scheme last applied, compared in applyTheme to skip repeat work.
    private var theme: WeatherColorScheme? = null

    private val card = itemView.findViewById<CardView>(R.id.card_view)

    private val locationText = itemView.findViewById<TextView>(R.id.location_text)

    private val airQualityTitle = itemView.findViewById<TextView>(R.id.air_quality_title)
    private val airQualityStatus = itemView.findViewById<TextView>(R.id.air_quality_status)
    private val animationView = itemView.findViewById<LottieAnimationView>(R.id.icon_animation)
    private val temperatureText = itemView.findViewById<TextView>(R.id.temperature_text)
    private val celsiusText = itemView.findViewById<TextView>(R.id.celsius_text)

    private val maxIcon = itemView.findViewById<ImageView>(R.id.temperature_max_icon)
    private val minIcon = itemView.findViewById<ImageView>(R.id.temperature_min_icon)
    private val maxText = itemView.findViewById<TextView>(R.id.temperature_max_text)
    private val minText = itemView.findViewById<TextView>(R.id.temperature_min_text)

    // Kept for onClick and cleared on recycle.
    private var weather: DailyWeatherBean? = null

    override fun bindData(adapterData: AdapterDataItem) {
        val bean = (adapterData.getBean<DailyWeatherBean>()).also { weather = it }
        // The local is kept because the status fallback color below is read from it.
        val theme = selectTheme().also { applyTheme(it) }

        bean.apply {
            val locationName = locationName
            // Wraps the bean and the day period to derive the status label, its color and the
            // animation id.
            val weatherCode: ConfigSource = DailyWeatherModel(TAG, this, dayPeriodModel)
            val aqiStatus = weatherCode.label
            // When the code gives no color, the theme's fallback is used, e.g.
            // common_secondary_text by day.
            val color = weatherCode.getValue(itemView.context)
                    ?: ContextCompat.getColor(itemView.context, theme.statusFallbackColor)
            val icon = weatherCode.defaultValue

            val temperature = temperature
            val max = maxTemperature
            val min = minTemperature

            // Rendering UI
            locationText.text = locationName.dash()
            airQualityStatus.text = aqiStatus.dash()
            airQualityStatus.setTextColor(color)
            // A null animation leaves the view as it is, which is empty after a recycle.
            icon?.let {
                animationView.setAnimation(it)
                animationView.playAnimation()
            }
            // degree turns Int.MIN_VALUE into the dash placeholder, e.g. 23 gives "23"; dash does
            // the same for a null or blank string.
            temperatureText.text = temperature.degree()
            maxText.text = itemView.resources.getString(R.string.weather_temperature_x, max.degree())
            minText.text = itemView.resources.getString(R.string.weather_temperature_x, min.degree())
        }
    }

    // Every payload equal to 1 re-applies the theme; other values are ignored, and an empty list
    // does nothing.
    override fun onBindData(data: AdapterDataItem, payloads: MutableList<Any>) {
        for (payload in payloads) {
            if (payload == 1) {
                applyTheme(selectTheme())
            }
        }
    }

    private fun applyTheme(theme: WeatherColorScheme) {
        // Compared with ==, so a repeat of the current scheme skips all view updates.
        if (this.theme == theme) return

        this.theme = theme

        card.setCardBackgroundColor(ContextCompat.getColor(itemView.context, theme.backgroundColor))

        locationText.setBackgroundResource(theme.backgroundDrawable)
        locationText.setCompoundDrawablesWithIntrinsicBounds(theme.locationIcon, 0, 0, 0)
        locationText.setTextColor(ContextCompat.getColor(itemView.context, theme.locationTextColor))

        airQualityTitle.setCompoundDrawablesWithIntrinsicBounds(theme.airQualityIcon, 0, 0, 0)
        airQualityTitle.setTextColor(ContextCompat.getColor(itemView.context, theme.airQualityTitleColor))

        temperatureText.setTextColor(ContextCompat.getColor(itemView.context, theme.temperatureColor))
        celsiusText.setTextColor(ContextCompat.getColor(itemView.context, theme.celsiusColor))

        minIcon.setImageResource(theme.minIcon)
        minText.setTextColor(ContextCompat.getColor(itemView.context, theme.minTextColor))

        maxIcon.setImageResource(theme.maxIcon)
        maxText.setTextColor(ContextCompat.getColor(itemView.context, theme.maxTextColor))
    }

    override fun onRecycled() {
        super.onRecycled()
        locationText.text = null
        airQualityStatus.text = null
        // Stops and clears the Lottie animation so a reused card doesn't keep playing the old
        // icon.
        animationView.apply {
            cancelAnimation()
            clearAnimation()
            setImageDrawable(null)
        }
        temperatureText.text = null
        maxText.text = null
        minText.text = null
        weather = null
    }

    // An end of 0 gives the daytime scheme; any other value gives the night one. A new instance is
    // built on each call.
    private fun selectTheme(): WeatherColorScheme = if (0L == dayPeriodModel.end) {
        WeatherColorScheme.DaytimeColorScheme()
    } else {
        WeatherColorScheme.NightColorScheme()
    }

    private fun String?.dash(): String {
        // Null or blank becomes the dash placeholder, e.g. "  " shows "——".
        return if (this == null || this.isBlank()) "——" else this
    }

    private fun Int.degree(): String {
        return if (Int.MIN_VALUE == this) "——" else this.toString()
    }

    override fun onClick(view: View) {
        val bean = weather
        // Without a bound bean the click is not forwarded; otherwise the view, layoutPosition and
        // bean go to the item-child listener, if one is set.
        if (bean == null) {
            DirectBlockRunner()
        } else {
            itemChildClickListener?.onItemChildClick(view, layoutPosition, bean)
            NoopBlockRunner()
        }
    }
}
