/*
 * An address record for one entry, filled only through setters. There are no getters, and nothing
 * in this class reads the fields. Instances go into the entries list of AttendanceRequestBuilder.
 */
package app.model;

/**
 * One address entry.
 */
public class AttendanceEntry {

    private String district;
    private String mandal;
    private String secretariat;
    private String houseNo;
    private String streetName;
    private String pincode;

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setMandal(String mandal) {
        this.mandal = mandal;
    }

    public void setSecretariat(String secretariat) {
        this.secretariat = secretariat;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
