/*
 * Body of the attendanceSummary call, written through setters only and serialised by Gson under
 * the field names. It carries the caller's identity, the secretariat and the current position.
 * Unset fields stay null, and default Gson leaves them out of the JSON.
 */
package app.attendance.model;

/**
 * Attendance summary request.
 */
public class SummaryRequest {

    private String userId;
    private String version;
    private String secretariatCode;
    private String employeeType;
    /**
     * uidNumber is a string, so leading zeros survive the trip.
     */
    private String uidNumber;
    private String sessionId;
    private String gpCode;
    /**
     * Coordinates travel as strings that the caller has already formatted.
     */
    private String latitude;
    private String longitude;
    private String source;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSecretariatCode(String secretariatCode) {
        this.secretariatCode = secretariatCode;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setUidNumber(String uidNumber) {
        this.uidNumber = uidNumber;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setGpCode(String gpCode) {
        this.gpCode = gpCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
