/*
 * Two callbacks for VolunteerActivity share this class. A successful location settings check
 * starts location updates on the activity's client. A submission reply either switches to the
 * result screen or shows an alert. Both read and change only the activity's fields.
 */
package app.listeners;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorvevan.R;

import app.core.AlertDialogHelper;
import app.models.OtpResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves two roles for VolunteerActivity: the location-settings success listener that starts
 * location updates, and the Retrofit callback for the submission (nothing enqueues it).
 */
public final class VolunteerResponseHandler implements OnSuccessListener<LocationSettingsResponse>, Callback {
    public final VolunteerActivity activity;

    public VolunteerResponseHandler(VolunteerActivity volunteerActivity) {
        this.activity = volunteerActivity;
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void onSuccess(LocationSettingsResponse response) {
        // Looper.myLooper() is the calling thread's looper. A Task success listener added without
        // an executor runs on the main thread, so updates reach locationCallback there. No
        // permission check is made before this call.
        activity.fusedLocationClient.requestLocationUpdates(activity.locationRequest, activity.locationCallback, Looper.myLooper());
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Every transport failure shows the same generic alert after the progress dialog closes.
        activity.progressDialog.dismiss();
        AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                "Something went wrong, please try after sometime");
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            activity.progressDialog.dismiss();
            // A missing body, as Retrofit gives for a non-2xx reply, gets its own alert and stops
            // here.
            if (response.body() == null) {
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                        "Failed to Connect server");
                return;
            }
            try {
                // Status is compared as the string "200"; a null status throws, and the inner
                // catch shows something_went_wrong.
                if (((OtpResponse) response.body()).getStatus().equals("200")) {
                    // Nothing in this class enables submit again after a successful reply.
                    activity.submitButton.setEnabled(false);
                    activity.successLayout.setVisibility(View.VISIBLE);
                    activity.progressLayout.setVisibility(View.GONE);
                    activity.resultLayout.setVisibility(View.VISIBLE);
                } else {
                    AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                            "" + ((OtpResponse) response.body()).getMessage());
                }
            } catch (Exception e) {
                Log.i("VolunteerActivity", "" + e.getMessage());
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                        activity.getResources().getString(com.dorvevan.R.string.something_went_wrong));
            }
        } catch (Exception e) {
            // This outer catch covers failures before the body check, such as the first dismiss,
            // and dismisses once more.
            Log.i("VolunteerActivity", "" + e.getMessage());
            activity.progressDialog.dismiss();
            AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                    "Something went wrong, please try again");
        }
    }
}
