/*
 * One row of SummaryResponse's employee list, filled only by Gson and read through getters. Every
 * value is a string, including flag-like fields such as registrationAllowed and mobileVerified, so
 * callers compare them as text. Any key missing from the JSON leaves its field null.
 */
package app.attendance.model;

/**
 * One employee of the secretariat with today's attendance.
 */
public class Employee {

    private String employeeId;
    private String employeeUid;
    private String name;
    private String designation;
    private String employeeType;
    /**
     * inTime, noonTime and outTime each hold one time of the day as a string, exactly as the
     * server sends it.
     */
    private String inTime;
    private String noonTime;
    private String outTime;
    private String attendanceStatus;
    private String registrationAllowed;
    private String authEnabled;
    private String attendanceAllowed;
    private String addressUpdated;
    private String mobileVerified;

    public String getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeUid() {
        return employeeUid;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getInTime() {
        return inTime;
    }

    public String getNoonTime() {
        return noonTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getAttendanceStatus() {
        return attendanceStatus;
    }

    public String getRegistrationAllowed() {
        return registrationAllowed;
    }

    public String getAuthEnabled() {
        return authEnabled;
    }

    public String getAttendanceAllowed() {
        return attendanceAllowed;
    }

    public String getAddressUpdated() {
        return addressUpdated;
    }

    public String getMobileVerified() {
        return mobileVerified;
    }
}
