// Stand-in for Google Play services' com.google.android.gms.location.LocationCallback: receives
// the fixes asked for with FusedLocationProviderClient.requestLocationUpdates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
