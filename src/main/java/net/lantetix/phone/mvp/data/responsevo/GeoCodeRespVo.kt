/*
 * Mirrors the Google Geocoding JSON reply as immutable data classes nested the same way. Each
 * result holds address parts, a formatted address and a geometry whose location gives latitude and
 * longitude. @SerializedName maps the snake_case keys to camelCase properties, and the other keys
 * match the property names as they are.
 */
package net.lantetix.phone.mvp.data.responsevo

import com.google.gson.annotations.SerializedName

/**
 * Google Geocode 取得經緯度的回應。
 */
data class GeoCodeRespVo (
    val results: List<Result>,
    val status: String
) {
    companion object {
        /**
         * This is the status string reported for a successful lookup; compare status with it
         * before reading results.
         */
        const val STATUS_OK = "OK"
    }

    data class Result(
        @SerializedName("address_components")
        val addressComponents: List<AddressComponent>,
        @SerializedName("formatted_address")
        val formattedAddress: String,
        val geometry: Geometry,
        @SerializedName("place_id")
        val placeId: String,
        val types: List<String>
    ) {
        data class AddressComponent(
            @SerializedName("long_name")
            val longName: String,
            @SerializedName("short_name")
            val shortName: String,
            val types: List<String>
        )

        /**
         * Location is reused for the corners of both bounds and viewport.
         */
        data class Geometry(
            val bounds: Bounds,
            val location: Location,
            @SerializedName("location_type")
            val locationType: String,
            val viewport: Viewport
        ) {
            data class Bounds(
                val northeast: Location,
                val southwest: Location
            )

            data class Location(
                val lat: Double,
                val lng: Double
            )

            data class Viewport(
                val northeast: Location,
                val southwest: Location
            )
        }
    }
}
