// Stand-in for Google Play services' com.google.android.gms.location.LocationServices. Without the
// Play services app, fused location hands on to the platform LocationManager: the settings check
// succeeds when the GPS provider is on and otherwise fails with a resolvable error (status 6,
// resolved in the system's location settings); fixes come from the GPS provider as they are,
// with their accuracy and mock flag.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new PlatformFusedClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new PlatformSettingsClient(context);
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class PlatformFusedClient implements FusedLocationProviderClient {
        private final Context context;
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        PlatformFusedClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location ->
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            LocationListener previous = listeners.put(callback, listener);
            LocationManager manager = locationManager(context);
            if (previous != null) {
                manager.removeUpdates(previous);
            }
            // Only the fastest interval reaches the GPS provider, as its minimum time between
            // fixes; the request's interval and priority are ignored, where the library weighs
            // both.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0f, listener, looper);
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) {
                locationManager(context).removeUpdates(listener);
            }
            return Tasks.forResult(null);
        }
    }

    private static final class PlatformSettingsClient implements SettingsClient {
        private final Context context;

        PlatformSettingsClient(Context context) {
            this.context = context;
        }

        @Override
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            // The request is ignored: every check asks only for the GPS provider, whatever
            // priority or interval it holds.
            if (locationManager(context).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return Tasks.forResult(new LocationSettingsResponse());
            }
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            return Tasks.forException(new ResolvableApiException(
                    new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "GPS provider is off", resolution)));
        }
    }
}
