/*
 * Reply read by EmployeeStatusCallback and AttendanceStatusCallback. attendanceStatus may be null;
 * EmployeeStatusCallback then falls back to its own value.
 */
package app.attendance.model;

/**
 * Attendance status of one employee.
 */
public class StatusResponse {

    private String statusCode;
    private String message;
    private String attendanceStatus;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getAttendanceStatus() {
        return attendanceStatus;
    }
}
