/*
 * Turns the server's OtpResponse for one employee into either an alert or the next step of
 * attendance capture in VolunteerActivity. A transport failure only closes the progress dialog and
 * shows a generic alert. A reply closes both the progress and mobile authentication dialogs, then
 * is checked in turn for a missing body, a status other than "200" and mode "B". Only a reply
 * passing all three writes the name, mode, session id and token onto the activity and calls
 * selectLocation, so later steps read them from there.
 */
package app.listeners;

import android.util.Log;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.core.AlertDialogHelper;
import app.models.OtpResponse;
import app.dialogs.AlertDialogs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AttendanceCallback implements Callback<OtpResponse> {

    /**
     * Compared ignoring case, so "b" also stops the flow as already captured; any other value
     * becomes the activity's selected attendance status.
     */
    public final String mode;
    public final VolunteerActivity activity;
    public final String employeeName;
    public final String sessionId;
    public final String token;

    public AttendanceCallback(VolunteerActivity activity, String mode, String employeeName, String sessionId, String token) {
        this.activity = activity;
        this.mode = mode;
        this.employeeName = employeeName;
        this.sessionId = sessionId;
        this.token = token;
    }

    @Override
    public final void onFailure(Call<OtpResponse> call, Throwable throwable) {
        // On this path the mobile authentication dialog is not dismissed, unlike in onResponse.
        activity.progressDialog.dismiss();
        AlertDialogs.showAlert(activity, R.string.something_went_wrong, activity, activity.getResources().getString(R.string.app_name));
    }

    @Override
    public final void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
        try {
            activity.progressDialog.dismiss();
            activity.mobileAuthDialog.dismiss();
            if (response.body() == null) {
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Failed to Connect server");
                return;
            }
            try {
                // A null status makes equals throw, which the inner catch turns into the generic
                // error alert.
                if (!response.body().getStatus().equals("200")) {
                    // The "" prefix makes a null message print as "null" instead of throwing.
                    AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "" + response.body().getMessage());
                    return;
                }
                if (mode.equalsIgnoreCase("B")) {
                    AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Attendance already captured for " + employeeName);
                    return;
                }
                // Must be set before selectLocation. LocationUpdateCallback reads the selected
                // employee from the activity when it asks for the employee status.
                activity.selectedEmployeeName = employeeName;
                activity.selectedAttendanceStatus = mode;
                activity.sessionId = this.sessionId;
                activity.token = this.token;
                activity.selectLocation();
            } catch (Exception e) {
                Log.i("VolunteerActivity", "" + e.getMessage());
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            // Reached when code outside the inner try throws, such as a dialog dismiss or the
            // missing-body alert; the progress dialog is dismissed again before the generic alert.
            Log.i("VolunteerActivity", "" + e.getMessage());
            activity.progressDialog.dismiss();
            AlertDialogs.showAlert(activity, R.string.something_went_wrong, activity, activity.getResources().getString(R.string.app_name));
        }
    }
}
