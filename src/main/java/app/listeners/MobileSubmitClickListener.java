/*
 * Checks the mobile number typed into VolunteerActivity and, when a network is available, sends an
 * OTP request through sendOtp. The request is built from that number, the activity's user and
 * device ids and the listener's stored values.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.dorvevan.R;

import app.core.AlertDialogHelper;
import app.models.OtpRequest;

/**
 * Sends the OTP request for the entered mobile number. employeeUid, designation and employeeId are
 * copied into the request as given.
 */
public final class MobileSubmitClickListener implements View.OnClickListener {

    public final VolunteerActivity activity;
    /**
     * These land in differently named request fields: employeeUid as user type, designation as
     * attendance type and employeeId as remarks.
     */
    public final String employeeUid;
    public final String designation;
    public final String employeeId;

    public MobileSubmitClickListener(VolunteerActivity activity, String employeeUid, String designation, String employeeId) {
        this.activity = activity;
        this.employeeUid = employeeUid;
        this.designation = designation;
        this.employeeId = employeeId;
    }

    @Override
    public final void onClick(View view) {
        // Only an exactly empty field is rejected; a number made only of spaces passes and is sent
        // as an empty string after trimming.
        if (activity.mobileNumberInput.getText().toString().equalsIgnoreCase("")) {
            activity.mobileNumberInput.setError("Please enter mobile number");
            activity.mobileNumberInput.requestFocus();
            return;
        }
        try {
            OtpRequest request = new OtpRequest();
            request.setUserId(activity.userId);
            request.setMobileNumber(activity.mobileNumberInput.getText().toString().trim());
            request.setUserType(employeeUid);
            // The version sent is the hash of the fixed string "2.2.1", not of a stored value.
            request.setVersion(activity.hashSha256("2.2.1"));
            request.setAttendanceType(designation);
            request.setRemarks(employeeId);
            request.setDeviceId(activity.deviceId);
            request.prepare();
            if (activity.isNetworkAvailable()) {
                VolunteerActivity.sendOtp(activity, request);
            } else {
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Please Check Internet Connection");
            }
        } catch (Exception e) {
            // A failure while building or sending is only logged, so the user sees no message.
            Log.i("VolunteerActivity", "" + e.getMessage());
        }
    }
}
