/*
 * Checks that an OTP was typed into VolunteerActivity and, when a network is available, sends a
 * verification request through verifyOtp. The request is built from the OTP, the mobile number
 * field, the activity's user and device ids and the listener's stored employee values.
 */
package app.listeners;

import android.util.Log;
import android.view.View;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.dorvevan.R;

import app.core.AlertDialogHelper;
import app.models.OtpRequest;

/**
 * Verifies the entered OTP. attendanceStatus and employeeName are not put in the request; they are
 * passed to verifyOtp alongside it.
 */
public final class OtpSubmitClickListener implements View.OnClickListener {

    public final VolunteerActivity activity;
    /**
     * employeeUid and employeeId go into the request as user type and remarks, and are also passed
     * to verifyOtp as separate arguments.
     */
    public final String employeeUid;
    public final String employeeId;
    public final String designation;
    public final String attendanceStatus;
    public final String employeeName;

    public OtpSubmitClickListener(VolunteerActivity activity, String employeeUid, String employeeId, String designation, String attendanceStatus, String employeeName) {
        this.activity = activity;
        this.employeeUid = employeeUid;
        this.employeeId = employeeId;
        this.designation = designation;
        this.attendanceStatus = attendanceStatus;
        this.employeeName = employeeName;
    }

    @Override
    public final void onClick(View view) {
        // Only an empty field is rejected; an OTP made of spaces passes and is sent as an empty
        // string after trimming.
        if (activity.otpInput.getText().toString().equalsIgnoreCase("") && activity.otpInput.getText().toString().length() == 0) {
            activity.otpInput.setError("Please enter otp");
            activity.otpInput.requestFocus();
            return;
        }
        try {
            OtpRequest request = new OtpRequest();
            request.setUserId(activity.userId);
            request.setVersion(activity.hashSha256("2.2.1"));
            // The number is read again from mobileNumberInput at submit time, so editing that
            // field after requesting the OTP changes what is verified.
            request.setMobileNumber(activity.mobileNumberInput.getText().toString().trim());
            request.setUserType(employeeUid);
            request.setRemarks(employeeId);
            request.setOtp(activity.otpInput.getText().toString().trim());
            request.setAttendanceType(designation);
            request.setDeviceId(activity.deviceId);
            request.prepare();
            if (activity.isNetworkAvailable()) {
                VolunteerActivity.verifyOtp(activity, request, attendanceStatus, employeeName, employeeId, employeeUid);
            } else {
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Please Check Internet Connection");
            }
        } catch (Exception e) {
            // Failures are only logged; no alert is shown.
            Log.i("VolunteerActivity", "" + e.getMessage());
        }
    }
}
