/*
 * Shows a large weather card and an optional ad. The first DailyWeatherBean fills the header with
 * location, date, air quality, current and max/min temperature, and PM2.5. Each later bean fills
 * one inflated daily row. bindData resizes the rows, applies a day or night color scheme and then
 * sets the text. onBindData with payload 1 reapplies only the scheme. The holder observes the host
 * Lifecycle from construction until ON_DESTROY and forwards start, resume, pause and stop to the
 * ad view. onRecycled clears the header text, the ad click listener and the icon animation.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import net.lantetix.ETStarCN.R
import net.lantetix.phone.logging.BlockRunner
import net.lantetix.phone.logging.DirectBlockRunner
import net.lantetix.phone.logging.NoopBlockRunner
import net.lantetix.phone.modules.DateTimeHelper
import net.lantetix.phone.modules.adapter.AdapterDataItem
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.mvp.data.bean.DailyWeatherBean
import net.lantetix.phone.mvp.data.bean.firstOrDefaultWeather
import net.lantetix.phone.mvp.model.ConfigSource
import net.lantetix.phone.mvp.model.DailyWeatherModel
import net.lantetix.phone.mvp.model.DayPeriodModel
import net.lantetix.phone.mvp.model.TimeRange
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.EtAdImageView
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * adBean is fixed for the holder's whole life, so every bind shows the same ad or none.
 * dayPeriodModel picks the color scheme through its end value and also feeds each
 * DailyWeatherModel.
 */
class WeatherLargeHolder(
        itemView: View,
        private val layoutInflater: LayoutInflater,
        private val lifecycle: Lifecycle,
        private val adBean: AdBean?,
        private val dayPeriodModel: TimeRange = DayPeriodModel(TAG)
) : DataAdapter.BaseViewHolder<AdapterDataItem>(itemView), LifecycleObserver {

    companion object {
        private val TAG = WeatherLargeHolder::class.java.simpleName
    }

    private val dateFormatter = DateTimeHelper("yyyy-MM-dd EE")
    private val weekdayFormatter = DateTimeHelper("EE\nM/dd")
    /**
     * Replaces the weekday part of the pattern with the localized word for tomorrow, wrapped in
     * single quotes and with any apostrophe doubled, so the formatter prints it literally. The
     * output is that word, a newline and then month/day.
     */
    private val tomorrowFormatter = DateTimeHelper(
            "EE\nM/dd".replace("EE", "'" + itemView.resources.getString(R.string.date_time_tomorrow).replace("'", "''") + "'")
    )

    private val cardView: CardView = itemView.findViewById(R.id.card_view)
    private val locationText: TextView = itemView.findViewById(R.id.location_text)
    private val dateTime: TextView = itemView.findViewById(R.id.date_time)
    private val airQualityTitle: TextView = itemView.findViewById(R.id.air_quality_title)
    private val airQualityStatus: TextView = itemView.findViewById(R.id.air_quality_status)
    private val iconAnimation: LottieAnimationView = itemView.findViewById(R.id.icon_animation)
    private val temperatureText: TextView = itemView.findViewById(R.id.temperature_text)
    private val celsiusText: TextView = itemView.findViewById(R.id.celsius_text)
    private val temperatureMaxIcon: ImageView = itemView.findViewById(R.id.temperature_max_icon)
    private val temperatureMinIcon: ImageView = itemView.findViewById(R.id.temperature_min_icon)
    private val temperatureMaxText: TextView = itemView.findViewById(R.id.temperature_max_text)
    private val temperatureMinText: TextView = itemView.findViewById(R.id.temperature_min_text)
    private val pm25Background: View = itemView.findViewById(R.id.pm25_background)
    private val pm25Status: TextView = itemView.findViewById(R.id.pm25_status)

    private val weekWeatherGroup: ViewGroup = itemView.findViewById(R.id.week_weather_group)
    private val adView: EtAdImageView = itemView.findViewById(R.id.et_image_view_container)

    /**
     * Index-aligned with the children of weekWeatherGroup: entry i wraps child i.
     * ensureDailyHolders adds and removes both together.
     */
    private var dailyHolders: MutableList<DailyWeatherHolder> = ArrayList()
    private var weatherBeans: List<DailyWeatherBean>? = null

    /**
     * Holds the last scheme applied. Null forces the next applyTheme call to recolor every view.
     */
    private var currentTheme: WeatherColorScheme? = null

    /**
     * The observer is removed only in onDestroy, so the holder keeps receiving events while the
     * lifecycle lives, including after onRecycled.
     */
    init {
        lifecycle.addObserver(this)
    }

    override fun bindData(adapterData: AdapterDataItem) {
        val dayWeatherBeans = adapterData.getBean<List<DailyWeatherBean>>()
        weatherBeans = dayWeatherBeans

        val currentDayWeather = dayWeatherBeans.firstOrDefaultWeather()
        val currentWeatherModel = DailyWeatherModel(TAG, currentDayWeather, dayPeriodModel)

        val currentLocalTimeMillis = DateTimeHelper.todayMillis()

        // An empty list removes every daily row. Otherwise there is one row per bean after the
        // first. This runs before applyTheme so that newly inflated rows get colored in the same
        // bind.
        if (dayWeatherBeans.isNotEmpty()) {
            bindDailyWeather(dayWeatherBeans, currentLocalTimeMillis)
        } else {
            ensureDailyHolders(0)
        }

        val theme = createTheme()
        applyTheme(theme)

        val dateText = dateFormatter.formatDateTime(currentLocalTimeMillis)
        val locationName = currentDayWeather.locationName
        val airQualityStatus = currentWeatherModel.label
        // getValue may return null. In that case the theme's fallback color resource is used,
        // which is why the theme is created above first.
        val airQualityColor = currentWeatherModel.getValue(itemView.context)
                ?: ContextCompat.getColor(itemView.context, theme.statusFallbackColor)

        val locationIcon = currentWeatherModel.defaultValue
        val temperature = currentDayWeather.temperature
        val maxTemperature = currentDayWeather.maxTemperature
        val minTemperature = currentDayWeather.minTemperature
        val pm25 = currentDayWeather.pm25

        locationText.text = locationName.orDash()
        dateTime.text = dateText

        this.airQualityStatus.text = airQualityStatus.orDash()
        this.airQualityStatus.setTextColor(airQualityColor)

        // Tints the PM2.5 background drawable with the air quality color. SRC_IN keeps the
        // drawable's shape.
        pm25Background.background.setColorFilter(airQualityColor, PorterDuff.Mode.SRC_IN)

        // With no animation the icon keeps whatever it had. onRecycled clears it between binds.
        if (locationIcon != null) {
            iconAnimation.setAnimation(locationIcon)
            iconAnimation.playAnimation()
        }

        this.temperatureText.text = temperature.formatTemperature()
        this.temperatureMaxText.text = itemView.resources.getString(
                R.string.weather_temperature_x,
                maxTemperature.formatTemperature()
        )
        this.temperatureMinText.text = itemView.resources.getString(
                R.string.weather_temperature_x,
                minTemperature.formatTemperature()
        )

        pm25Status.text = pm25.formatPm25()

        val bean = adBean
        val adResult: BlockRunner = if (bean == null) {
            DirectBlockRunner()
        } else {
            adView.visibility = View.VISIBLE
            adView.setSource(bean)
            // The click reports adapterPosition as it is at click time, together with this ad
            // bean.
            adView.setOnClickListener {
                itemChildClickListener?.onItemChildClick(it, adapterPosition, bean)
            }
            NoopBlockRunner()
        }
        // Hides the ad view when there is no ad to show
        adResult.run {
            adView.visibility = View.GONE
        }

        // Passes the first day's bean, captured at this bind, to the child click listener.
        locationText.setOnClickListener {
            itemChildClickListener?.onItemChildClick(it, adapterPosition, currentDayWeather)
        }
    }

    /**
     * Only an Int payload equal to 1 causes work here, and that work refreshes just the colors.
     * This method ignores every other payload.
     */
    override fun onBindData(data: AdapterDataItem, payloads: List<Any>) {
        payloads.forEach {
            if (it is Int && it == 1) {
                val theme = createTheme()
                applyTheme(theme)
            }
        }
    }

    /**
     * Returns early when the scheme equals the one already applied, so repeated binds skip
     * recoloring. createTheme builds a new object on each call, so this skip relies on
     * WeatherColorScheme's equality.
     */
    private fun applyTheme(theme: WeatherColorScheme) {
        if (currentTheme == theme) {
            return
        }
        currentTheme = theme

        cardView.setCardBackgroundColor(ContextCompat.getColor(itemView.context, theme.backgroundColor))
        locationText.setBackgroundResource(theme.backgroundDrawable)
        locationText.setCompoundDrawablesWithIntrinsicBounds(theme.locationIcon, 0, theme.dropdownIcon, 0)
        locationText.setTextColor(ContextCompat.getColor(itemView.context, theme.locationTextColor))
        dateTime.setTextColor(ContextCompat.getColor(itemView.context, theme.dropdownColor))
        airQualityTitle.setCompoundDrawablesWithIntrinsicBounds(theme.airQualityIcon, 0, 0, 0)
        airQualityTitle.setTextColor(ContextCompat.getColor(itemView.context, theme.airQualityTitleColor))
        temperatureText.setTextColor(ContextCompat.getColor(itemView.context, theme.temperatureColor))
        celsiusText.setTextColor(ContextCompat.getColor(itemView.context, theme.celsiusColor))
        temperatureMaxIcon.setImageResource(theme.maxIcon)
        temperatureMinIcon.setImageResource(theme.minIcon)
        temperatureMaxText.setTextColor(ContextCompat.getColor(itemView.context, theme.maxTextColor))
        temperatureMinText.setTextColor(ContextCompat.getColor(itemView.context, theme.minTextColor))

        // Daily rows reuse the header's date, max and min text colors.
        dailyHolders.forEach { holder ->
            holder.getDateText().setTextColor(ContextCompat.getColor(itemView.context, theme.dropdownColor))
            holder.getMaxText().setTextColor(ContextCompat.getColor(itemView.context, theme.maxTextColor))
            holder.getMinText().setTextColor(ContextCompat.getColor(itemView.context, theme.minTextColor))
        }
    }

    /**
     * Each row's date is today's millis plus whole 24-hour steps. With 4 beans there are 3 rows:
     * index 1 shows the tomorrow label, index 2 shows today + 2 days in the weekday pattern, and
     * beans[i] always goes to row i - 1.
     */
    private fun bindDailyWeather(beans: List<DailyWeatherBean>, currentTimeMillis: Long) {
        if (beans.isEmpty()) {
            return
        }

        val firstBean = beans[0]
        val firstWeatherModel = DailyWeatherModel(TAG, firstBean, dayPeriodModel)
        ensureDailyHolders(beans.size - 1)

        for (index in 1 until beans.size) {
            val currentPairTimeMillis = currentTimeMillis + (24 * 60 * 60 * 1000L) * index
            val dailyWeatherDate = if (1 == index) {
                tomorrowFormatter.formatDateTime(currentPairTimeMillis)
            } else {
                weekdayFormatter.formatDateTime(currentPairTimeMillis)
            }
            val dailyWeatherBean = beans[index]

            // One model is shared by all rows. Its dailyWeather is switched to the current bean
            // before bind reads minValue, so this assignment must stay ahead of the bind call.
            firstWeatherModel.dailyWeather = dailyWeatherBean

            dailyHolders[index - 1].bind(dailyWeatherBean, dailyWeatherDate, firstWeatherModel)
        }
    }

    /**
     * Adds or removes rows at the end until the child count equals dailySize. With 2 children and
     * dailySize 4, two rows are inflated; dailySize 1 then removes the last three. A negative size
     * only logs a warning and changes nothing.
     */
    private fun ensureDailyHolders(dailySize: Int) {
        if (dailySize < 0) {
            Logger.logWarn(TAG, "Error dailySize: $dailySize")
            return
        }

        while (dailySize > weekWeatherGroup.childCount) {
            val view = layoutInflater.inflate(R.layout.list_item_waether_daily, weekWeatherGroup, false)
            weekWeatherGroup.addView(view)
            dailyHolders.add(DailyWeatherHolder(view))
            // New rows have no theme colors yet. Clearing the cached scheme makes the next
            // applyTheme recolor every row.
            currentTheme = null
        }

        while (dailySize < weekWeatherGroup.childCount) {
            val lastIndex = weekWeatherGroup.childCount - 1
            weekWeatherGroup.removeViewAt(lastIndex)
            // Removing at the same index keeps dailyHolders aligned with the group's children.
            dailyHolders.removeAt(lastIndex)
        }
    }

    /**
     * Daily rows, the current scheme and the location click listener stay in place. The next bind
     * reuses or resizes them.
     */
    override fun onRecycled() {
        super.onRecycled()

        adView.setOnClickListener(null)

        locationText.text = null
        airQualityStatus.text = null

        iconAnimation.cancelAnimation()
        iconAnimation.clearAnimation()
        iconAnimation.setImageDrawable(null)

        temperatureText.text = null
        temperatureMaxText.text = null
        temperatureMinText.text = null

        weatherBeans = null
    }

    /**
     * An end of 0 selects the daytime scheme. Any other value selects night.
     */
    private fun createTheme(): WeatherColorScheme {
        return if (0L == dayPeriodModel.end) {
            WeatherColorScheme.DaytimeColorScheme()
        } else {
            WeatherColorScheme.NightColorScheme()
        }
    }

    /**
     * Null, empty or whitespace-only text shows as "——".
     */
    private fun String?.orDash(): String {
        return if (isNullOrBlank()) "——" else this!!
    }

    private fun Int.formatTemperature(): String {
        // Integer.MIN_VALUE marks a missing reading: MIN_VALUE becomes "——", while 23 becomes
        // "23".
        return if (Integer.MIN_VALUE == this) "——" else toString()
    }

    private fun Int.formatPm25(): String {
        // Uses the same missing-value rule as the temperature fields.
        return if (Integer.MIN_VALUE == this) "——" else toString()
    }

    /**
     * These callbacks are reached through the lifecycle annotations rather than called directly,
     * so the unused warnings are suppressed.
     */
    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {
        adView.start()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        adView.onResume()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPause() {
        adView.onPause()
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {
        adView.stop()
    }

    /**
     * Unregisters the holder so the lifecycle no longer keeps a reference to it or calls the
     * methods above.
     */
    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        lifecycle.removeObserver(this)
    }

    /**
     * Wraps one inflated daily row. It is inner so it can use the outer formatTemperature
     * extension.
     */
    inner class DailyWeatherHolder(itemView: View) {

        private val weatherIcon: ImageView = itemView.findViewById(R.id.daily_weather_icon)
        private val dateText: TextView = itemView.findViewById(R.id.daily_date_time)
        private val maxText: TextView = itemView.findViewById(R.id.daily_temperature_max_text)
        private val minText: TextView = itemView.findViewById(R.id.daily_temperature_min_text)

        fun getDateText(): TextView {
            return dateText
        }

        fun getMaxText(): TextView {
            return maxText
        }

        fun getMinText(): TextView {
            return minText
        }

        fun bind(
                bean: DailyWeatherBean,
                dailyDate: String,
                weatherUiModel: ConfigSource
        ) {
            // The shared model's minValue is used as the drawable resource. Without one, a
            // transparent color resource replaces any previous icon.
            val weatherIcon = (weatherUiModel.minValue ?: android.R.color.transparent)

            val dailyTemperatureMax = bean.maxTemperature
            val dailyTemperatureMin = bean.minTemperature

            this.weatherIcon.setImageResource(weatherIcon)
            this.dateText.text = dailyDate
            // The constructor parameter itemView is not stored, so itemView here is the outer
            // holder's view. Only its resources are read.
            this.maxText.text = itemView.resources.getString(
                    R.string.weather_temperature_x,
                    dailyTemperatureMax.formatTemperature()
            )
            this.minText.text = itemView.resources.getString(
                    R.string.weather_temperature_x,
                    dailyTemperatureMin.formatTemperature()
            )
        }
    }
}
