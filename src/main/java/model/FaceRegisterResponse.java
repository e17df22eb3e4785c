/*
 * Face registration reply whose status is an int, unlike the text status codes elsewhere.
 */
package model;

/**
 * Face registration reply.
 */
public class FaceRegisterResponse {

    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
