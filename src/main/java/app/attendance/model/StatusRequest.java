/*
 * Body sent to both employeeStatus and attendanceStatus. Callers set only the fields they need
 * through setters. Unset fields stay null, and default Gson leaves them out.
 */
package app.attendance.model;

/**
 * Attendance status request of one employee.
 */
public class StatusRequest {

    private String userId;
    private String sessionId;
    private String version;
    private String secretariatCode;
    private String employeeId;
    /**
     * attendanceType is sent as free text. The reply's attendanceStatus, not this value, is what
     * EmployeeStatusCallback uses to pick a slot.
     */
    private String attendanceType;
    private String source;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSecretariatCode(String secretariatCode) {
        this.secretariatCode = secretariatCode;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setAttendanceType(String attendanceType) {
        this.attendanceType = attendanceType;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
