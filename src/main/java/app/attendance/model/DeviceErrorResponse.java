/*
 * Reply of the deviceError call, filled by Gson from JSON keys that match the field names. Every
 * field is a string and stays null when the server leaves it out.
 */
package app.attendance.model;

/**
 * Device error reply.
 */
public class DeviceErrorResponse {

    /**
     * statusCode is a string, so callers compare it as text rather than as a number.
     */
    private String statusCode;
    private String message;
    private String data;
    private String details;
    private String info;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
