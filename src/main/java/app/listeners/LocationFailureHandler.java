/*
 * Handles a failed location settings check for VolunteerActivity. It closes the loading dialog
 * and, when the user can fix the settings, opens the system resolution prompt; other codes only
 * show a toast.
 */
package app.listeners;

import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.dorvevan.gswsattendance.VolunteerActivity;

public final class LocationFailureHandler implements OnFailureListener {
    public final VolunteerActivity activity;

    public LocationFailureHandler(VolunteerActivity volunteerActivity) {
        this.activity = volunteerActivity;
    }

    @Override
    public final void onFailure(Exception exception) {
        StringBuilder sb;
        // The exception is cast to ApiException, so any other exception type throws
        // ClassCastException here.
        int statusCode = ((ApiException) exception).getStatusCode();
        activity.loadingDialog.dismiss();
        if (statusCode != CommonStatusCodes.RESOLUTION_REQUIRED) {
            // Code 8502 gets the long toast pointing to Settings; every other code that cannot be
            // resolved gets a short "Location Update" toast.
            if (statusCode != 8502) {
                Toast.makeText(activity, "Location Update", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(activity, "Location settings are inadequate, and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // status 6: the settings problem can be resolved by the user
        try {
            ((ResolvableApiException) exception).startResolutionForResult(activity, 6);
        } catch (IntentSender.SendIntentException e) {
            // If the prompt cannot be launched, the error is only logged and no toast is shown.
            sb = new StringBuilder();
            sb.append("");
            sb.append(e);
            Log.i("VolunteerActivity", sb.toString());
        }
    }
}
