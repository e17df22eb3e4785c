/*
 * Starts fused location updates once CaptureCameraActivity's location settings check passes, using
 * the activity's own request and listener, then calls the activity's static updateLocation.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.dorvevan.gswsattendance.CaptureCameraActivity;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {

    public final CaptureCameraActivity activity;

    public LocationSettingsSuccessListener(CaptureCameraActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onSuccess(LocationSettingsResponse result) {
        // MissingPermission is suppressed, so location permission has to be granted before this
        // runs; updates are delivered on the looper of the calling thread.
        activity.fusedLocationClient.requestLocationUpdates(activity.locationRequest, activity.locationListener, Looper.myLooper());
        CaptureCameraActivity.updateLocation(activity);
    }
}
