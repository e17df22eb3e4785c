/*
 * Reply of the districts call. districts is null, not empty, when the JSON has no such key, so it
 * needs a null check before iterating.
 */
package app.attendance.model;

import java.util.List;

/**
 * District list.
 */
public class DistrictResponse {

    private String statusCode;
    private String message;
    private List<District> districts;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<District> getDistricts() {
        return districts;
    }
}
