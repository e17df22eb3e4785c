/*
 * One entry of DistrictResponse's list; Gson fills code and name, and there are no setters.
 */
package app.attendance.model;

/**
 * One district.
 */
public class District {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
