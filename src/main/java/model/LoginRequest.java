/*
 * Login request body the client fills only through setters. With no getters, the fields are read
 * only by whatever serializes the object. The source field stays null until prepare runs, so
 * prepare must come before the request is sent.
 */
package model;

/**
 * Login request: the user name, the SHA-256 of the password and of the app version.
 */
public class LoginRequest {

    private String username;
    private String password;
    private String registeredImagesDateTime;
    private String version;
    private String source;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegisteredImagesDateTime(String registeredImagesDateTime) {
        this.registeredImagesDateTime = registeredImagesDateTime;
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
