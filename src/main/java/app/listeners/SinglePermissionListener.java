/*
 * Reacts to a single runtime permission request for FaceRegisterActivity. When the permission is
 * granted, it asks the settings client whether the device's location settings satisfy the
 * activity's locationSettingsRequest. A permanent denial opens the app settings screen, and a
 * denial that is not permanent does nothing.
 */
package app.listeners;

import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public final class SinglePermissionListener implements PermissionListener {
    public final FaceRegisterActivity activity;

    public SinglePermissionListener(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
        // Only a permanent denial leads anywhere, because the system will no longer show the
        // prompt; the user must grant the permission from the settings screen.
        if (permissionDeniedResponse.isPermanentlyDenied()) {
            FaceRegisterActivity.openAppSettings(this.activity);
        }
    }

    @Override
    public final void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
        // Success hands off to LocationUpdatesStarter and failure to ResolutionFailureListener.
        // Both activity on this activity.
        Task<LocationSettingsResponse> locationTask = activity.settingsClient.checkLocationSettings(activity.locationSettingsRequest);

        // Registering both listeners with the activity scopes them to it, so the Tasks API removes
        // them when the activity stops.
        locationTask.addOnSuccessListener(activity, new LocationUpdatesStarter(activity));
        locationTask.addOnFailureListener(activity, new ResolutionFailureListener(activity));
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest,
                                                   PermissionToken permissionToken) {
        // The request goes on without showing any explanation to the user.
        permissionToken.continuePermissionRequest();
    }

}
