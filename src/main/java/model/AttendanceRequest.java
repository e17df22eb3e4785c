/*
 * A setter-filled request body carrying the user, version hash, secretariat and GP codes,
 * position, user code, image and source. Unlike the other request bodies, source is set by
 * setDefaults() rather than prepare(), and it stays null until that runs.
 */
package model;

/**
 * The secretariat photo with its position, sent by CaptureCameraActivity.
 */
public class AttendanceRequest {

    private String userName;
    private String versionHash;
    private String secretariatCode;
    private String gpCode;
    /**
     * Latitude and longitude are strings, so the caller decides their text format and precision.
     */
    private String latitude;
    private String longitude;
    private String userCode;
    /**
     * The image is stored as a string, and nothing here encodes or checks it.
     */
    private String image;
    private String source;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersionHash(String versionHash) {
        this.versionHash = versionHash;
    }

    public void setSecretariatCode(String secretariatCode) {
        this.secretariatCode = secretariatCode;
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

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void setDefaults() {
        this.source = "Android";
    }
}
