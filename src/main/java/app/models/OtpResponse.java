/*
 * A read-only reply to an OTP send or verify call, with a status and a message, both strings.
 */
package app.models;

/**
 * OTP send and verify reply.
 */
public class OtpResponse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
