package net.lantetix.phone.mvp.data.responsevo

import android.location.Address
import java.util.Locale

fun GeoCodeRespVo.toAddress(locale: Locale): Address {
    // An empty results collection makes this throw an IndexOutOfBoundsException; no fallback
    // Address is returned.
    val result = results[0]

    val formattedAddress = result.formattedAddress
    val addressComponents = result.addressComponents

    return Address(locale).also { address ->
        address.setAddressLine(0, formattedAddress)
        addressComponents.forEach { component ->
            val types = component.types
            types.forEach { type ->
                when (type) {
                    "country" -> {
                        // Only the country tag also stores the long name; every other tag stores
                        // the component's shortName.
                        address.countryCode = component.shortName
                        address.countryName = component.longName
                    }
                    "administrative_area_level_1" -> {
                        address.adminArea = component.shortName
                    }
                    "administrative_area_level_2" -> {
                        address.subAdminArea = component.shortName
                    }
                    "administrative_area_level_3" -> {
                        address.locality = component.shortName
                    }
                    "administrative_area_level_4" -> {
                        address.subLocality = component.shortName
                    }
                    "postal_code" -> {
                        address.postalCode = component.shortName
                    }
                    "route" -> {
                        address.thoroughfare = component.shortName
                    }
                    "street_number" -> {
                        address.featureName = component.shortName
                    }
                }
            }
        }
    }
}

object GeoCodeMapper {
    @JvmStatic
    fun toAddress(vo: GeoCodeRespVo, locale: Locale): Address = vo.toAddress(locale)
}
