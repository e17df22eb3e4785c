/*
 * Reacts to the outcome of a single Dexter permission request for CaptureCameraActivity. On grant
 * it shows the activity's progress dialog and asks the settings client whether the device location
 * settings meet the activity's request. Success and failure go to two listener classes bound to
 * the activity. On permanent denial it opens this app's system settings page, and a plain denial
 * does nothing.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.CaptureCameraActivity;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public final class CapturePermissionListener implements PermissionListener {

    public final CaptureCameraActivity activity;

    public CapturePermissionListener(CaptureCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        // The progress dialog is shown here and is left open for the location-settings listeners
        // registered below.
        activity.progressDialog.setMessage(activity.getString(R.string.please_wait));
        activity.progressDialog.show();
        Task<LocationSettingsResponse> result = activity.settingsClient.checkLocationSettings(activity.locationSettingsRequest);
        // Passing the activity as the first argument scopes each listener to it, so the listener
        // is removed when the activity stops.
        result.addOnSuccessListener(activity, new LocationSettingsSuccessListener(activity));
        result.addOnFailureListener(activity, new LocationSettingsFailureHandler(activity));
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // A denial that is not permanent leaves the screen unchanged, since the request can still
        // be made again.
        if (response.isPermanentlyDenied()) {
            // Open this app's details page so the permission can be granted by hand
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * No rationale is shown; the request goes on to the system dialog, so a denied permission can
     * be asked for again.
     */
    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
