/*
 * Handles a failed location-settings check in FaceRegisterActivity by first closing the progress
 * dialog. It then either starts the system flow that lets the user fix the settings, or reports
 * that they cannot be changed.
 */
package app.listeners;

import android.app.Dialog;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.dorvevan.R;
import com.dorvevan.gswsattendance.FaceRegisterActivity;
import com.google.android.gms.tasks.OnFailureListener;

public final class ResolutionFailureListener implements OnFailureListener {
    public final FaceRegisterActivity activity;

    public ResolutionFailureListener(FaceRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception exception) {
        // The exception must be an ApiException; any other type throws a ClassCastException here.
        int statusCode = ((ApiException) exception).getStatusCode();

        Dialog dialog = activity.progressDialog;
        // Dismissed only if the dialog exists, is showing and the activity is not finishing, so a
        // late failure does not touch a closing window.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            activity.progressDialog.dismiss();
        }

        // 6: resolution required, 8502: settings change unavailable
        if (statusCode != CommonStatusCodes.RESOLUTION_REQUIRED) {
            // Any status code other than these two is ignored once the dialog has closed.
            if (statusCode == 8502) {
                Toast.makeText(activity, activity.getString(R.string.location_settings_are_inadequate), Toast.LENGTH_LONG).show();
            }
        } else {
            // The user's choice comes back to the activity's onActivityResult with request code 6.
            try {
                ((ResolvableApiException) exception).startResolutionForResult(activity, 6);
            } catch (IntentSender.SendIntentException e) {
                // Nothing is done when the resolution cannot be started.
            }
        }
    }
}
