/*
 * A plain request body filled by void setters: it has no build method and does not chain. It
 * carries the user, token, app version and device ID, a list of AttendanceEntry rows, and the
 * source set by prepare().
 */
package app.model;

import java.util.List;

/**
 * Address entry request.
 */
public class AttendanceRequestBuilder {

    private String userId;
    private String token;
    private String appVersion;
    private String deviceId;
    private List<AttendanceEntry> entries;
    private String source;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The list reference is stored as given, so later changes to the caller's list show in this
     * request.
     */
    public void setEntries(List<AttendanceEntry> entries) {
        this.entries = entries;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void prepare() {
        this.source = "Android";
    }
}
