/*
 * One setter-filled body carries the employee, mobile number, user and attendance type, remarks,
 * OTP and device ID. Fields whose setters are never called stay null. The source field is set only
 * by prepare().
 */
package app.models;

/**
 * OTP send and verify request for an employee's mobile number.
 */
public class OtpRequest {

    private String userId;
    private String version;
    private String mobileNumber;
    private String userType;
    private String attendanceType;
    private String remarks;
    /**
     * Stored as given, with no check here on its length or that it is all digits.
     */
    private String otp;
    private String deviceId;
    private String source;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Kept as a string, so leading zeros or a plus sign survive; no format check is made here.
     */
    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void prepare() {
        this.source = "Android";
    }
}
