/*
 * Holds the resource ids that style the small weather card, in one daytime palette and one night
 * palette. WeatherSmallHolder picks one in selectTheme and pushes each id into its views in
 * applyTheme.
 */
package net.lantetix.phone.mvp.view.adapter.viewholder

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import net.lantetix.ETStarCN.R

/**
 * Every property is an Android resource id. Colors are resolved through ContextCompat.getColor,
 * and drawables are passed to the views as ids.
 */
internal interface WeatherColorScheme {
    val backgroundColor: Int
    /**
     * Drawable id used as the location text's background, not the card's.
     */
    val backgroundDrawable: Int

    val locationIcon: Int
    val locationTextColor: Int
    val dropdownIcon: Int
    /**
     * Not read by WeatherSmallHolder's applyTheme, which sets neither this nor dropdownIcon.
     */
    val dropdownColor: Int

    val airQualityIcon: Int
    val airQualityTitleColor: Int

    /**
     * Color for the air-quality status when the weather code yields no color of its own.
     */
    val statusFallbackColor: Int

    val temperatureColor: Int
    val celsiusColor: Int

    /**
     * Arrow icons shown beside the maximum and minimum temperatures.
     */
    val maxIcon: Int
    val minIcon: Int
    val maxTextColor: Int
    val minTextColor: Int

    /**
     * Pairs the "_dark" icon variants with the common primary and secondary text colors.
     */
    class DaytimeColorScheme : WeatherColorScheme {
        override val backgroundColor: Int = R.color.weather_bg_daytime
        override val backgroundDrawable: Int = R.drawable.weather_bg_daytime

        override val locationIcon: Int = R.drawable.ic_ind_location_dark
        @ColorRes override val locationTextColor: Int = R.color.common_secondary_text
        override val dropdownIcon: Int = R.drawable.ic_dropdown
        @ColorRes override val dropdownColor: Int = R.color.common_secondary_text

        @DrawableRes override val airQualityIcon: Int = R.drawable.ic_ind_air_quality_dark
        @ColorRes override val airQualityTitleColor: Int = R.color.common_secondary_text

        @ColorRes override val statusFallbackColor: Int = R.color.common_secondary_text

        @ColorRes override val temperatureColor: Int = R.color.common_primary_text
        @ColorRes override val celsiusColor: Int = R.color.common_primary_text

        override val maxIcon: Int = R.drawable.ic_uparrow
        override val minIcon: Int = R.drawable.ic_downarrow
        @ColorRes override val maxTextColor: Int = R.color.common_primary_text
        @ColorRes override val minTextColor: Int = R.color.common_secondary_text
    }

    /**
     * Uses the plain icon variants, with common_w1 for nearly every text color.
     */
    class NightColorScheme : WeatherColorScheme {
        override val backgroundColor: Int = R.color.weather_bg_nighttime
        override val backgroundDrawable: Int = R.drawable.weather_bg_nighttime

        override val locationIcon: Int = R.drawable.ic_ind_location
        @ColorRes override val locationTextColor: Int = R.color.common_w1
        override val dropdownIcon: Int = R.drawable.ic_dropdown_dark
        @ColorRes override val dropdownColor: Int = R.color.common_w1

        @DrawableRes override val airQualityIcon: Int = R.drawable.ic_ind_air_quality
        @ColorRes override val airQualityTitleColor: Int = R.color.common_w1

        @ColorRes override val statusFallbackColor: Int = R.color.common_w1

        @ColorRes override val temperatureColor: Int = R.color.common_w1
        @ColorRes override val celsiusColor: Int = R.color.common_w1

        override val maxIcon: Int = R.drawable.ic_uparrow_dark
        override val minIcon: Int = R.drawable.ic_downarrow_dark
        @ColorRes override val maxTextColor: Int = R.color.common_w1
        /**
         * The only night color taken from a weather-specific resource.
         */
        @ColorRes override val minTextColor: Int = R.color.weather_temperature_min_dark
    }
}
