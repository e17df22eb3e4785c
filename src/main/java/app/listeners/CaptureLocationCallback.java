/*
 * Receives location updates for CaptureCameraActivity. The last fix of each result is stored in
 * the activity's currentLocation before updateLocation runs, so updateLocation sees the new fix.
 */
package app.listeners;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.dorvevan.gswsattendance.CaptureCameraActivity;

import java.text.DateFormat;
import java.util.Date;

public final class CaptureLocationCallback extends LocationCallback {
    public final CaptureCameraActivity activity;

    public CaptureLocationCallback(CaptureCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // getLastLocation gives the most recent fix in this batch of results.
        Location location = locationResult.getLastLocation();
        activity.currentLocation = location;
        DateFormat.getTimeInstance().format(new Date());
        CaptureCameraActivity.updateLocation(activity);
    }
}
