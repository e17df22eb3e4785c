/*
 * Reply of employeeAttendance. statusCode and message have setters, but url is only read, so url
 * comes from the JSON alone and stays null when the server leaves it out.
 */
package app.attendance.model;

/**
 * Attendance reply; url is the download address on 401.
 */
public class SubmitResponse {

    private String statusCode;
    private String message;
    private String url;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }
}
