/*
 * Body of the employeeAttendance call: one employee's capture together with where and when it was
 * made. It is filled field by field through setters and has no getters, so it is only ever
 * serialised. Gson writes each private field under its own name and drops fields left null by
 * default.
 */
package app.attendance.model;

/**
 * One employee's attendance.
 */
public class SubmitRequest {

    private String userId;
    private String sessionId;
    private String version;
    private String secretariatCode;
    private String employeeType;
    private String gpCode;
    /**
     * clientTimestamp and timeStamp are separate string fields, so the caller picks the format of
     * each and the server receives them unchanged.
     */
    private String clientTimestamp;
    private String mobileNumber;
    private String referenceNumber;
    private String timeStamp;
    private String locationCode;
    /**
     * The encrypted codes are sent alongside the plain gpCode and secretariatCode. This class
     * stores whatever strings it is given and encrypts nothing itself.
     */
    private String encryptedGpCode;
    private String encryptedSecretariatCode;
    /**
     * Latitude and longitude are strings, so any number formatting happens before the setter is
     * called.
     */
    private String latitude;
    private String longitude;
    private String authMode;
    /**
     * pidData holds the capture data as one string and is neither parsed nor checked here.
     */
    private String pidData;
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

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setGpCode(String gpCode) {
        this.gpCode = gpCode;
    }

    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public void setEncryptedGpCode(String encryptedGpCode) {
        this.encryptedGpCode = encryptedGpCode;
    }

    public void setEncryptedSecretariatCode(String encryptedSecretariatCode) {
        this.encryptedSecretariatCode = encryptedSecretariatCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAuthMode(String authMode) {
        this.authMode = authMode;
    }

    public void setPidData(String pidData) {
        this.pidData = pidData;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
