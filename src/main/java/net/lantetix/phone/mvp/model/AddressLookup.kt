/*
 * Declares reverse geocoding of a map LatLng into an Android Address, emitted once through an
 * RxJava Single.
 */
package net.lantetix.phone.mvp.model

import android.location.Address
import android.location.Geocoder
import com.google.android.gms.maps.model.LatLng

/**
 * 把 LatLng 對照到真實地址
 */
interface AddressLookup {

    fun reverseGeocode(geocoder: Geocoder, coordinates: LatLng): io.reactivex.Single<Address>
    
}
