/*
 * Request for the secretariats of one mandal, sent with the app version and the session. It has
 * setters only, and fillDefaults alone sets source, so source stays null until that call.
 */
package models;

/**
 * Secretariat list request of one mandal.
 */
public class SubmitRequest {

    private String version;
    private String session;
    private String mandalId;
    private String mandalName;
    private String source;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setMandalId(String mandalId) {
        this.mandalId = mandalId;
    }

    public void setMandalName(String mandalName) {
        this.mandalName = mandalName;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void fillDefaults() {
        this.source = "Android";
    }
}
