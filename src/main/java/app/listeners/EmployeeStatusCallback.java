/*
 * Callback for the employeeStatus call that decides whether the capture dialog opens. It closes
 * the loading dialog, then looks at the reply. No body or a non-200 statusCode ends with an alert.
 * A 200 takes the slot code from the reply or, when the reply has none, from the value given to
 * the constructor. The constructor's name, location code and role are only passed on to
 * showCaptureDialog.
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
 * The employee status reply: the slot the server says is due opens the capture dialog; "B" means
 * every slot is already captured.
 */
public final class EmployeeStatusCallback implements Callback<StatusResponse> {
    public final VolunteerActivity activity;
    public final String empName;
    public final String attendanceStatus;
    public final String locationCode;
    public final String role;

    public EmployeeStatusCallback(VolunteerActivity activity, String empName, String attendanceStatus, String locationCode, String role) {
        this.activity = activity;
        this.empName = empName;
        this.attendanceStatus = attendanceStatus;
        this.locationCode = locationCode;
        this.role = role;
    }

    @Override
    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
        activity.loadingDialog.dismiss();
        String title = activity.getResources().getString(R.string.app_name);
        StatusResponse body = response.body();
        if (body == null) {
            AlertDialogHelper.show(activity, title, "Failed to Connect server");
        } else if (!body.getStatusCode().equalsIgnoreCase("200")) {
            AlertDialogHelper.show(activity, title, body.getMessage());
        } else {
            // Example: the reply has no attendanceStatus and the constructor got "B", so code is
            // "B" and the already-captured alert shows instead of the dialog.
            String code = body.getAttendanceStatus() != null ? body.getAttendanceStatus() : attendanceStatus;
            // The comparison ignores case, so "b" also ends here.
            if (code.equalsIgnoreCase("B")) {
                AlertDialogHelper.show(activity, title, "Attendance already captured for " + empName);
            } else {
                activity.showCaptureDialog(empName, code, locationCode, role);
            }
        }
    }

    @Override
    public void onFailure(Call<StatusResponse> call, Throwable t) {
        activity.loadingDialog.dismiss();
        AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                activity.getResources().getString(R.string.please_retry));
    }
}
