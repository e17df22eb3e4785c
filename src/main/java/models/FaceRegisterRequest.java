/*
 * Request body for registering an employee's face, filled only through setters and read by
 * whatever serializes it. It names the user, the secretariat (gpId, gpName) and the employee
 * (type, id, uid), and carries a time stamp; no value is checked for format here. Because each
 * extra field holds a whole encoded image, the body grows with the images' size. setDefaults is
 * the only place that sets source, so a request built without calling it leaves source null.
 */
package models;

/**
 * The three face images of an employee (extraField1..3, Base64) with the position (firstImageId, secondImageId).
 */
public class FaceRegisterRequest {

    private String subLoginId;
    private String userName;
    private String gpId;
    private String employeeType;
    private String employeeId;
    private String gpName;
    private String firstImageId;
    private String secondImageId;
    private String employeeUid;
    private String dateTime;
    /**
     * The three extra fields are independent; nothing here requires all three to be set, and an
     * unset one stays null.
     */
    private String extraField1;
    private String extraField2;
    private String extraField3;
    private String source;

    public void setSubLoginId(String subLoginId) {
        this.subLoginId = subLoginId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setGpId(String gpId) {
        this.gpId = gpId;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public void setFirstImageId(String firstImageId) {
        this.firstImageId = firstImageId;
    }

    public void setSecondImageId(String secondImageId) {
        this.secondImageId = secondImageId;
    }

    public void setEmployeeUid(String employeeUid) {
        this.employeeUid = employeeUid;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setExtraField1(String extraField1) {
        this.extraField1 = extraField1;
    }

    public void setExtraField2(String extraField2) {
        this.extraField2 = extraField2;
    }

    public void setExtraField3(String extraField3) {
        this.extraField3 = extraField3;
    }

    /**
     * Every request is sent from the Android app; VolunteerActivity sets the same value by hand.
     */
    public void setDefaults() {
        this.source = "Android";
    }
}
