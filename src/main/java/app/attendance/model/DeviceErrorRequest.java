/*
 * Write-only body for the deviceError call. Callers fill its seven string fields through setters,
 * and Gson serialises the private fields by name, so renaming a field changes the JSON key the
 * server receives. Fields left unset stay null, and default Gson leaves them out.
 */
package app.attendance.model;

/**
 * A biometric device error.
 */
public class DeviceErrorRequest {

    private String module;
    private String authType;
    private String error;
    private String userId;
    private String deviceId;
    private String model;
    private String deviceSerial;

    public void setModule(String module) {
        this.module = module;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }
}
