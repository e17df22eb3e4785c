/*
 * Reply carrying mandal and secretariat options as OptionItem lists, with a status code and
 * message. Nothing here gives either list a default, so callers must check for null before
 * iterating.
 */
package models;

import java.util.List;

/**
 * Mandal and secretariat lists.
 */
public class ApiResponse {

    private String statusCode;
    private String message;
    private List<OptionItem> mandalList;
    private List<OptionItem> secretariatList;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<OptionItem> getMandalList() {
        return mandalList;
    }

    public List<OptionItem> getSecretariatList() {
        return secretariatList;
    }
}
