/*
 * Handles the result of a multi-permission request in FaceRegisterActivity. When every permission
 * is granted, it opens the anti-spoofing camera in registration mode with the front camera. When
 * any permission is permanently denied, it sends the user to the app settings.
 */
package app.listeners;

import android.content.Intent;

import com.dorvevan.gswsattendance.CameraActivityWithAntiSpoofing;
import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class MultiplePermissionsHandler implements MultiplePermissionsListener {
    public final FaceRegisterActivity activity;

    public MultiplePermissionsHandler(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport report) {
        boolean permissionGranted = report.areAllPermissionsGranted();

        if (permissionGranted) {
            Intent intent = new Intent(activity, CameraActivityWithAntiSpoofing.class);
            intent.putExtra("file", activity.imageFile);
            intent.putExtra("CameraFacing", "front");
            intent.putExtra("WhichModule", "Reg");
            // Request code 50 routes the capture result back to the activity's onActivityResult,
            // with the activity's imageFile passed as the "file" extra.
            activity.startActivityForResult(intent, 50);
        }

        // This is checked apart from the grant test; a denial that is not permanent leaves the
        // user on the screen with nothing started.
        if (report.isAnyPermissionPermanentlyDenied()) {
            FaceRegisterActivity.openAppSettings(activity);
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // The request goes on without showing any explanation to the user.
        token.continuePermissionRequest();
    }
}
