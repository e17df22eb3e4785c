/*
 * Handles a failed location settings check for CaptureCameraActivity by closing its progress
 * dialog and then, by status code, either starting the system prompt that can change the settings
 * or showing a toast.
 */
package app.listeners;

import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.dorvevan.gswsattendance.CaptureCameraActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class LocationSettingsFailureHandler implements OnFailureListener {

    public final CaptureCameraActivity activity;

    public LocationSettingsFailureHandler(CaptureCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        // The cast assumes the task failed with an ApiException; any other exception type throws
        // here, before the progress dialog is dismissed.
        int statusCode = ((ApiException) e).getStatus().getStatusCode();
        activity.progressDialog.dismiss();
        switch (statusCode) {
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                // The prompt's outcome returns to the activity's result handling under request
                // code 6; if the intent cannot be sent, the exception is swallowed and nothing is
                // shown.
                try {
                    ((ResolvableApiException) e).startResolutionForResult(activity, 6);
                } catch (IntentSender.SendIntentException unused) {
                }
                break;
            // For status 8502 no prompt is offered, and the message alone sends the user to
            // Settings.
            case 8502:
                Toast.makeText(activity, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(activity, "Location Updates", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
