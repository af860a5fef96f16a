package net.lantetix.phone.util;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LocationUtil {
    private static final String TAG = LocationUtil.class.getSimpleName();

    private LocationUtil() {
        // no instance
    }

    @Nullable
    public static LatLng getLatLng(@NonNull LocationManager locationManager) {
        // enabled providers to query, in order
        List<String> providers = new ArrayList<>(4);
        // The enabled providers are queried in the order GPS, network, passive; disabled ones are
        // skipped.
        addEnabledProvider(locationManager, providers, LocationManager.GPS_PROVIDER);
        addEnabledProvider(locationManager, providers, LocationManager.NETWORK_PROVIDER);
        addEnabledProvider(locationManager, providers, LocationManager.PASSIVE_PROVIDER);

        // the best enabled provider that supports speed is queried first
        Criteria criteria = new Criteria();
        criteria.setSpeedRequired(true);
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (null != bestProvider) {
            // remove the best provider from the list to avoid duplicated query
            // note: without a check, it is still OK to use remove(Object) here.
            providers.remove(bestProvider);

            // and then put it at the first item to query first
            providers.add(0, bestProvider);
        }

        Location lastKnownLocation = null;
        // iterate available providers one by one and break if we get the first available one.
        Iterator<String> iterator = providers.iterator();
        while (iterator.hasNext()) {
            // The first non-null last known location wins; if every provider returns null, the
            // result is null.
            lastKnownLocation = getLastKnownLocation(locationManager, iterator.next());
            if (null != lastKnownLocation) {
                break;
            }
        }

        LatLng latLng = null;
        if (null != lastKnownLocation) {
            Double lng = lastKnownLocation.getLongitude();
            Double lat = lastKnownLocation.getLatitude();
            latLng = new LatLng(lat, lng);
        } else {
            // latLng still keeps to be null to indicate no locations got.
            Logger.logWarn(TAG, "[getLatLng] no available location...");
        }
        return latLng;
    }

    private static void addEnabledProvider(@NonNull LocationManager locationManager, @NonNull List<String> providers, String provider) {
        if (null != provider && locationManager.isProviderEnabled(provider)) {
            providers.add(provider);
        } else {
            Logger.logWarn(TAG, "[getLatLng] no available ", provider, " provider...");
        }
    }

    @Nullable
    private static Location getLastKnownLocation(@NonNull LocationManager locationManager, String provider) {
        Location lastKnownLocation = null;
        try {
            lastKnownLocation = locationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            // swallow it
        }
        return lastKnownLocation;
    }

    @NonNull
    public static String buildGeocodeUrl(@NonNull Locale locale, Double lat, Double lng) {
        // %f prints six decimals, so 25.033 becomes 25.033000. A locale with no country gives a
        // language like "zh-".
        return String.format(Locale.US, "https://maps.googleapis.com/maps/api/geocode/json?language=%s-%s&latlng=%f,%f", locale.getLanguage(), locale.getCountry(), lat, lng);
    }
}
