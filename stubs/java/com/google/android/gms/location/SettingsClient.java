// Stand-in for Google Play services' com.google.android.gms.location.SettingsClient (an interface
// since play-services-location 21): checks that the device's location settings allow a request.
package com.google.android.gms.location;

import com.google.android.gms.tasks.Task;

public interface SettingsClient {
    Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request);
}
