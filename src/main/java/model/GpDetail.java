/*
 * Describes one secretariat of the user, as listed in the login reply: its secretariat and GP
 * codes and names, its position, a selection flag and a status. Latitude and longitude stay text,
 * so any distance check must parse them and handle empty or malformed values itself. All fields
 * are plain get/set pairs with no checks, so a JSON round trip keeps every value exactly as sent.
 */
package model;

/**
 * One secretariat of the user (the login reply's gpDetails, stored as JSON under GPDETAILS).
 */
public class GpDetail {

    private String selectionFlag;
    private String secretariatCode;
    private String secretariatName;
    private String gpCode;
    private String gpName;
    /**
     * Text, not a number: a null or empty value reaches callers unchanged.
     */
    private String latitude;
    private String longitude;
    private String status;

    public String getSelectionFlag() {
        return selectionFlag;
    }

    public void setSelectionFlag(String selectionFlag) {
        this.selectionFlag = selectionFlag;
    }

    public String getSecretariatCode() {
        return secretariatCode;
    }

    public void setSecretariatCode(String secretariatCode) {
        this.secretariatCode = secretariatCode;
    }

    public String getSecretariatName() {
        return secretariatName;
    }

    public void setSecretariatName(String secretariatName) {
        this.secretariatName = secretariatName;
    }

    public String getGpCode() {
        return gpCode;
    }

    public void setGpCode(String gpCode) {
        this.gpCode = gpCode;
    }

    public String getGpName() {
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
