package net.lantetix.phone.mvp.repository

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import net.lantetix.phone.mvp.contract.GeocodeSource
import net.lantetix.phone.mvp.data.responsevo.GeoCodeMapper
import net.lantetix.phone.mvp.data.responsevo.GeoCodeRespVo
import net.lantetix.phone.mvp.model.AddressLookup
import net.lantetix.phone.mvp.model.GeocoderModel
import net.lantetix.phone.mvp.model.api.CommonFeatureApi
import net.lantetix.phone.mvp.model.api.MiscApi
import java.util.Locale

/**
 * # Geocode
 * - Geocode VO: [net.lantetix.phone.mvp.data.responsevo.GeoCodeRespVo]
 *
 * * * *
 * Use a mix with Android Geocoder, please see [GeocodeSource.geocode].
 */
class AddressRepository(
        logTag: String,
        private val addressModel: AddressLookup = GeocoderModel(AddressRepository::class.java.simpleName),
        private val commonApiModel: MiscApi = CommonFeatureApi(AddressRepository::class.java.simpleName)
) : BaseRepository(logTag), GeocodeSource {

    /**
     * Try to resolve address by Android Geocoder, or else use the geocode API.
     *
     * * * *
     * ## Result
     *
     * If both Android Geocoder and the geocode API fail, the result is the empty address.
     * Please see [getEmptyAddress] for the empty or default address definition.
     */
    override fun geocode(coder: Geocoder, locale: Locale, latLng: LatLng?): Single<Address> = when (latLng) {
        // A null position resolves straight to the empty address, with no Geocoder or API call.
        null -> Single.just(getEmptyAddress(locale))
        else -> addressModel.reverseGeocode(coder, latLng)
                .onErrorResumeNext { requestGeocodeAddress(locale, latLng.latitude, latLng.longitude) }
                .onErrorReturn { getEmptyAddress(locale) }
    }

    private fun requestGeocodeAddress(locale: Locale, latitude: Double, longitude: Double): Single<Address> =
            commonApiModel.getService().getGeoCode(locale, latitude, longitude)
                    .map { toAddressOrEmpty(it, locale, latitude, longitude) }

    private fun toAddressOrEmpty(responseVo: GeoCodeRespVo, locale: Locale, latitude: Double, longitude: Double): Address =
            if (isValidResponse(responseVo)) {
                // The response is mapped only after the validity check, so the mapper always
                // receives at least one result.
                GeoCodeMapper.toAddress(responseVo, locale)
                        .also {
                            // The coordinates come from the request, not the response, so the
                            // address reports the position that was asked for.
                            it.latitude = latitude
                            it.longitude = longitude
                        }
            } else getEmptyAddress(locale)

    /**
     * Address with the postal code "unknown", used when no address could be resolved.
     */
    private fun getEmptyAddress(locale: Locale) = Address(locale).apply { postalCode = "unknown" }

    /**
     * A response counts only when status is exactly "OK" and there is at least one result.
     * Anything else maps to the empty address.
     */
    private fun isValidResponse(responseVo: GeoCodeRespVo) = !(
            "OK" != responseVo.status
                    || responseVo.results.isEmpty()
            )
}
