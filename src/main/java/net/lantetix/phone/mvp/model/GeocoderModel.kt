/*
 * Reverse-geocodes one coordinate into a single Address with Android's Geocoder, wrapped in an
 * RxJava Single. The blocking lookup runs on the io scheduler and the result is delivered on the
 * main thread. An empty result, IOException or IllegalArgumentException becomes an error.
 */
package net.lantetix.phone.mvp.model

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class GeocoderModel(logTag: String) : BaseModel(logTag), AddressLookup {

    override fun reverseGeocode(coder: Geocoder, location: LatLng): Single<Address> {
        return geocodeSingle(coder, location.latitude, location.longitude)
    }

    private fun geocodeSingle(geocoder: Geocoder, latitude: Double, longitude: Double): Single<Address> {
        return Single.create(SingleOnSubscribe<Address> { emitter ->
            try {
                val addresses = geocoder.getFromLocation(latitude, longitude, 1)
                if (addresses != null && addresses.isNotEmpty()) {
                    // Overwrites the returned address's coordinates with the queried ones, so
                    // subscribers see exactly the location they asked about.
                    addresses[0]!!.latitude = latitude
                    addresses[0]!!.longitude = longitude
                    emitter.onSuccess(addresses[0])
                } else {
                    emitter.onError(Exception("No addresses found from location {$latitude, $longitude}"))
                }
            } catch (e: IOException) {
                emitter.onError(e)
            } catch (e: IllegalArgumentException) {
                emitter.onError(e)
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
