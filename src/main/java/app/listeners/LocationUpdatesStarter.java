/*
 * Once the location-settings check succeeds, starts continuous location updates using the
 * FaceRegisterActivity's fused client, request and callback. Updates are delivered on the calling
 * thread's looper, and the settings result itself is not used.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Looper;

import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LocationUpdatesStarter implements OnSuccessListener<Object> {
    public final FaceRegisterActivity activity;

    public LocationUpdatesStarter(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("MissingPermission")
    public final void onSuccess(Object result) {
        activity.fusedLocationClient.requestLocationUpdates(
                activity.locationRequest,
                activity.locationCallback,
                Looper.myLooper()
        );
    }
}
