package app.listeners;

import android.content.Intent;

import com.dorvevan.gswsattendance.CameraActivityWithAntiSpoofing;
import com.dorvevan.gswsattendance.LoginActivity;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

/**
 * An instance of {@code CameraPermissionListener} implements the {@link MultiplePermissionsListener}
 * interface to handle the user's response to the camera permission request.
 * <p>
 * If all required permissions are granted, this listener opens the {@link
 * CameraActivityWithAntiSpoofing} for the "Att" module with the front camera.
 * </p>
 */
public final class CameraPermissionListener implements MultiplePermissionsListener {
    /**
     * The calling activity, used to launch the camera activity.
     */
    public final LoginActivity activity;

    /**
     * Constructs a new {@code CameraPermissionListener} instance.
     *
     * @param activity the LoginActivity context
     */
    public CameraPermissionListener(LoginActivity activity) {
        this.activity = activity;
    }


    /**
     * Callback invoked when the user responds to the permission request.
     * <p>
     * If all permissions are granted, this method starts the
     * {@code CameraActivityWithAntiSpoofing} with request code 100.
     * </p>
     *
     * @param report the result of the permission request
     */
    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // If any permission is denied, the camera is not opened and no message is shown here.
        if (report.areAllPermissionsGranted()) {
            Intent intent = new Intent(activity, CameraActivityWithAntiSpoofing.class);
            // Extras are read back by key, so these names and values tie this intent to what the
            // camera activity expects.
            intent.putExtra("file", activity.photoFile);
            intent.putExtra("CameraFacing", "front");
            intent.putExtra("WhichModule", "Att");
            // The result arrives in LoginActivity's onActivityResult carrying request code 100.
            activity.startActivityForResult(intent, 100);
        }
        report.isAnyPermissionPermanentlyDenied();
    }

    /**
     * Invoked when a rationale should be shown before requesting the permission again.
     *
     * @param list   list of permissions
     * @param token  a token to either continue or cancel the request
     */
    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
        // Continues straight to the system prompt without showing any rationale.
        token.continuePermissionRequest();
    }
}
