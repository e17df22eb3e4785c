/*
 * Minimal reply holding only a status code and a message, both text and both null until filled.
 */
package models;

/**
 * Reply of the logout and of the address entry.
 */
public class MessageResponse {

    private String statusCode;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
