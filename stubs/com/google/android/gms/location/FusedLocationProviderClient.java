// Stand-in for the fused location client of Google Play services (play-services-location): reads LocationManager's last known fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER
    };

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Succeeds with the newest last-known fix of the gps, network and passive providers; fails if there is none. */
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return Task.forException(new IllegalStateException("no LocationManager"));
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return Task.forException(e.getMessage() != null ? e
                        : new SecurityException("no permission to read the location of " + provider, e));
            } catch (IllegalArgumentException e) {
                continue; // provider not present on this device
            }
            if (fix != null && (newest == null || fix.getTime() > newest.getTime())) newest = fix;
        }
        if (newest == null) return Task.forException(new IllegalStateException("no last known location"));
        return Task.forResult(newest);
    }
}
