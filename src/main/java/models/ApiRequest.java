/*
 * Logout request carrying the user name, session and version. Like the other requests it has
 * setters only, and its source stays null until prepare fills it in.
 */
package models;

/**
 * Logout request.
 */
public class ApiRequest {

    private String username;
    private String session;
    private String version;
    private String source;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void prepare() {
        this.source = "Android";
    }
}
