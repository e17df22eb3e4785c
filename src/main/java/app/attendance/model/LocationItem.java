/*
 * One entry of SummaryResponse's location list; only Gson sets code and name.
 */
package app.attendance.model;

/**
 * One location of the secretariat.
 */
public class LocationItem {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
