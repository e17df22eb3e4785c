/*
 * Holds the server's reply to a login: a status code and message, the session value, the user's
 * secretariats as GpDetail entries, the location accuracy and distance, an alert message and flag,
 * a designation and three image strings. Every value is kept as received text, or a list, with no
 * parsing or checks, so callers must convert numbers such as accuracy themselves and deal with
 * nulls.
 */
package model;

import java.util.List;

/**
 * Login reply.
 */
public class AttendanceResponse {

    private String statusCode;
    private String message;
    /**
     * Kept as sent; later requests such as logout and the mandal query carry a session field of
     * their own.
     */
    private String session;
    /**
     * Null until set; each entry is one secretariat the user may pick.
     */
    private List<GpDetail> gpDetails;
    private String url;
    /**
     * Text, not a number; the capture test stores this value, encoded, under the preference key
     * accuracy before opening the photo screen.
     */
    private String accuracy;
    private String distance;
    private String alertMessage;
    private String alertFlag;
    private String designation;
    private String image1;
    private String image2;
    private String image3;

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

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public List<GpDetail> getGpDetails() {
        return gpDetails;
    }

    public void setGpDetails(List<GpDetail> gpDetails) {
        this.gpDetails = gpDetails;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public void setAlertMessage(String alertMessage) {
        this.alertMessage = alertMessage;
    }

    public String getAlertFlag() {
        return alertFlag;
    }

    public void setAlertFlag(String alertFlag) {
        this.alertFlag = alertFlag;
    }

    public String getDesignation() {
        return designation;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }
}
