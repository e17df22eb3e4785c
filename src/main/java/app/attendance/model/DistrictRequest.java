/*
 * Body shared by the districts and mandals calls, built through setters. Any field left unset,
 * such as districtCode, stays null, and default Gson leaves it out of the JSON.
 */
package app.attendance.model;

/**
 * District and mandal list request.
 */
public class DistrictRequest {

    private String version;
    private String sessionId;
    private String districtCode;
    private String source;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
