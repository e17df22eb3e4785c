package app.listeners;

import android.util.Log;
import android.view.View;

import com.dorvevan.gswsattendance.VolunteerActivity;
import com.karumi.dexter.R;

import app.core.AlertDialogHelper;
import app.models.OtpRequest;

/**
 * Verifies the entered OTP. employeeId and otpSeed are not put in the request; they are passed to
 * verifyOtp alongside it.
 */
public final class OtpSubmitClickListener implements View.OnClickListener {

    public final VolunteerActivity activity;
    public final String userType;
    public final String attendanceType;
    public final String remarks;
    public final String employeeId;
    public final String otpSeed;

    public OtpSubmitClickListener(VolunteerActivity activity, String userType, String attendanceType, String remarks, String employeeId, String otpSeed) {
        this.activity = activity;
        this.userType = userType;
        this.attendanceType = attendanceType;
        this.remarks = remarks;
        this.employeeId = employeeId;
        this.otpSeed = otpSeed;
    }

    @Override
    public final void onClick(View view) {
        VolunteerActivity activity = this.activity;
        // An empty OTP stops here with an inline error, and no request is built.
        if (activity.otpInput.getText().toString().equalsIgnoreCase("") && activity.otpInput.getText().toString().length() == 0) {
            activity.otpInput.setError("Please enter otp");
            activity.otpInput.requestFocus();
            return;
        }
        try {
            OtpRequest request = new OtpRequest();
            request.setUserId(activity.userId);
            request.setVersion(activity.hashSha256("2.2.1"));
            // The mobile number and OTP are trimmed before sending.
            request.setMobileNumber(activity.mobileNumberInput.getText().toString().trim());
            request.setUserType(userType);
            request.setRemarks(attendanceType);
            request.setOtp(activity.otpInput.getText().toString().trim());
            request.setAttendanceType(remarks);
            request.setDeviceId(activity.deviceId);
            request.build();
            // Offline, nothing is sent and a dialog asks the user to check the connection.
            if (activity.isNetworkAvailable()) {
                VolunteerActivity.verifyOtp(activity, request, employeeId, otpSeed, attendanceType, userType);
            } else {
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name), "Please Check Internet Connection");
            }
        } catch (Exception e2) {
            // Exceptions are only logged; the user sees no message.
            int counter = VolunteerActivity.counter;
            Log.i("VolunteerActivity", "" + e2.getMessage());
        }
    }
}
