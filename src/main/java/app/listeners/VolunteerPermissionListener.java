/*
 * Receives the outcome of a multi-permission request for VolunteerActivity. With every permission
 * granted it opens the anti-spoofing camera for a front-facing attendance capture; with any
 * permanently denied it sends the user to the app settings.
 */
package app.listeners;

import android.content.Intent;

import com.dorvevan.gswsattendance.CameraActivityWithAntiSpoofing;
import com.dorvevan.gswsattendance.VolunteerActivity;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public final class VolunteerPermissionListener implements MultiplePermissionsListener {

    public final VolunteerActivity activity;

    public VolunteerPermissionListener(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
        if (multiplePermissionsReport.areAllPermissionsGranted()) {
            Intent intent = new Intent(activity, CameraActivityWithAntiSpoofing.class);
            // The activity's photoFile goes along as the "file" extra, and the result returns
            // under request code 100.
            intent.putExtra("file", activity.photoFile);
            intent.putExtra("CameraFacing", "front");
            intent.putExtra("WhichModule", "Att");
            activity.startActivityForResult(intent, 100);
        }
        // A denial that is not permanent matches neither check, so nothing happens until the
        // request is made again.
        if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
            activity.openAppSettings();
        }
    }

    @Override
    public final void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
        // No rationale is shown; the request goes straight on to the system prompt.
        permissionToken.continuePermissionRequest();
    }
}
