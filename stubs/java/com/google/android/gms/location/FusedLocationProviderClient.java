// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient
// (an interface since play-services-location 21). Obtained from LocationServices; this one is
// served by the platform LocationManager's GPS provider.
package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper);

    Task<Void> removeLocationUpdates(LocationCallback callback);
}
