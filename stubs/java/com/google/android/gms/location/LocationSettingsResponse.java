// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResponse:
// the result of a successful location settings check.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
