/*
 * Retrofit callback that closes the activity's loading dialog and then shows one alert titled with
 * the app name. A reply with a body shows the server's message whatever its statusCode. A reply
 * with no body, as Retrofit gives for an HTTP error status, shows a fixed text. A transport
 * failure shows the retry string.
 */
package app.listeners;

import com.dorvevan.R;
import com.dorvevan.gswsattendance.VolunteerActivity;

import app.attendance.model.StatusResponse;
import app.core.AlertDialogHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The attendance status reply of VolunteerActivity.fetchAttendanceStatus: shows the server's
 * message.
 */
public final class AttendanceStatusCallback implements Callback<StatusResponse> {
    public final VolunteerActivity activity;

    public AttendanceStatusCallback(VolunteerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        // The loading dialog is closed first on both paths so it does not stay over the alert.
        activity.loadingDialog.dismiss();
        AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                response.body() == null ? "Failed to Connect server" : response.body().getMessage());
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        activity.loadingDialog.dismiss();
        AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                activity.getResources().getString(R.string.please_retry));
    }
}
