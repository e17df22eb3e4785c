/*
 * Reply of attendanceSummary: a status, the location list, the employee list and a download
 * address. locations can only come from the JSON. employees and the scalar fields also have
 * setters, so code can replace them after parsing. A list missing from the JSON stays null rather
 * than empty.
 */
package app.attendance.model;

import java.util.List;

/**
 * Attendance summary.
 */
public class SummaryResponse {

    private String statusCode;
    private String message;
    private String info;
    private List<LocationItem> locations;
    private List<Employee> employees;
    /**
     * downloadUrl is a different field from SubmitResponse's url and is read under its own JSON
     * key.
     */
    private String downloadUrl;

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public List<LocationItem> getLocations() {
        return locations;
    }

    public List<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(List<Employee> employees) {
        this.employees = employees;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
