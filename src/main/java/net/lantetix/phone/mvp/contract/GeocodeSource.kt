package net.lantetix.phone.mvp.contract

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import java.util.Locale

/**
 * The geocoding data source interface.
 */
interface GeocodeSource {

    /**
     * Uses the specified [Geocoder] to resolve an address
     * from a latitude and longitude.
     *
     * @param locale The locale for the query results.
     */
    fun geocode(geocoder: Geocoder, locale: Locale, latLng: LatLng?): Single<Address>
}
