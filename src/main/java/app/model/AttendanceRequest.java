/*
 * A request body whose constructor sets the user, version, GP code, user type, location code and
 * session all at once. The remaining field, source, is set only when prepare() is called
 * afterwards.
 */
package app.model;

/**
 * Request for the user's registered face images.
 */
public class AttendanceRequest {

    private String username;
    private String version;
    private String gpCode;
    private String userType;
    private String locationCode;
    private String session;
    /**
     * Null until prepare() runs.
     */
    private String source;

    public AttendanceRequest(String username, String version, String gpCode, String userType, String locationCode, String session) {
        this.username = username;
        this.version = version;
        this.gpCode = gpCode;
        this.userType = userType;
        this.locationCode = locationCode;
        this.session = session;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void prepare() {
        this.source = "Android";
    }
}
