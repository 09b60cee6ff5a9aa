package com.geo.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import java.util.List;
import java.util.Locale;

/**
 * Permission check and the address of the device's last known location.
 */
public class LocationHelper {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The address of the newest last known location among the LocationManager's providers, looked
     * up through the platform Geocoder asking for maxResults results; "" when there is none.
     */
    public static String getLocationAddress(Context context, int maxResults) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best == null) {
                return "";
            }

            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), maxResults);
            if (addresses != null) {
                for (Address address : addresses) {
                    if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
                        return address.getAddressLine(0);
                    }
                }
            }
        } catch (Exception e) {
            // no permission, no geocoder service or no network
            e.printStackTrace();
        }
        return "";
    }
}
