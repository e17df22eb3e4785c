/*
 * A reply with a status code, message, result and URL, each a string with a getter and setter. Its
 * code field is statusCode, unlike the status field of FaceImagesResponse and OtpResponse.
 */
package app.model;

/**
 * Reply to the secretariat photo.
 */
public class StatusResponse {

    private String statusCode;
    private String message;
    private String result;
    private String url;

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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
