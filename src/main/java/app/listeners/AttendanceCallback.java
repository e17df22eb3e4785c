package app.listeners;

import android.util.Log;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.core.AlertDialogHelper;
import app.models.OtpResponse;
import app.util.AlertDialogs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the server reply to an attendance request. On success it starts location updates for
 * that employee.
 */
public final class AttendanceCallback implements Callback<OtpResponse> {

    public final String mode;
    public final VolunteerActivity activity;
    public final String employeeName;
    public final String sessionId;
    public final String token;

    /**
     * employeeName, sessionId and token are held here and copied onto the activity only on
     * success.
     */
    public AttendanceCallback(VolunteerActivity activity, String mode, String employeeName, String sessionId, String token) {
        this.activity = activity;
        this.mode = mode;
        this.employeeName = employeeName;
        this.sessionId = sessionId;
        this.token = token;
    }

    @Override
    public final void onFailure(Call<OtpResponse> call, Throwable throwable) {
        VolunteerActivity activity = this.activity;
        activity.progressDialog.dismiss();
        AlertDialogs.showMessage(activity, R.string.something_went_wrong, activity, activity.getResources().getString(com.karumi.dexter.R.string.app_name));
    }

    @Override
    public final void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
        String mode = this.mode;
        VolunteerActivity activity = this.activity;
        try {
            // Both dialogs are closed first, so every path below leaves them shut. A failure here
            // lands in the outer catch.
            activity.progressDialog.dismiss();
            activity.otpDialog.dismiss();
            if (response.body() == null) {
                AlertDialogHelper.show(activity, activity.getResources().getString(com.karumi.dexter.R.string.app_name), "Failed to Connect server");
                return;
            }
            try {
                // Status must equal the exact string "200"; any other value shows the server's
                // message. A null status throws into the inner catch.
                if (!response.body().getStatus().equals("200")) {
                    AlertDialogHelper.show(activity, activity.getResources().getString(com.karumi.dexter.R.string.app_name), "" + response.body().getMessage());
                    return;
                }
                String employeeName = this.employeeName;
                // Mode "B", in any letter case, means attendance is already captured and stops
                // here.
                if (mode.equalsIgnoreCase("B")) {
                    AlertDialogHelper.show(activity, activity.getResources().getString(com.karumi.dexter.R.string.app_name), "Attendance already captured for " + employeeName);
                    return;
                }
                // The spinner is shown again for the location wait.
                activity.progressDialog.show();
                // Must be set before startLocationUpdates. LocationUpdateCallback reads
                // employeeName, attendanceMode and sessionId from the activity when it submits.
                activity.employeeName = employeeName;
                activity.attendanceMode = mode;
                activity.sessionId = this.sessionId;
                activity.token = this.token;
                activity.startLocationUpdates();
            } catch (Exception e2) {
                int counter = VolunteerActivity.counter;
                Log.i("VolunteerActivity", "" + e2.getMessage());
                AlertDialogHelper.show(activity, activity.getResources().getString(com.karumi.dexter.R.string.app_name), activity.getResources().getString(R.string.something_went_wrong));
            }
        } catch (Exception e4) {
            int counter = VolunteerActivity.counter;
            Log.i("VolunteerActivity", "" + e4.getMessage());
            activity.progressDialog.dismiss();
            AlertDialogs.showMessage(activity, R.string.something_went_wrong, activity, activity.getResources().getString(com.karumi.dexter.R.string.app_name));
        }
    }
}
