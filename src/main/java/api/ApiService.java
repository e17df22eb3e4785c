/*
 * Declares every server endpoint as a Retrofit POST. The request object is serialised to a JSON
 * body by the Gson converter that RestAdapter installs, and the reply is parsed into the named
 * response type. Each method returns an unstarted Call that callers enqueue, and replies reach
 * their callbacks on the main thread through RestAdapter's executor. The paths are relative, so
 * they resolve against the base URL.
 */
package api;

import app.attendance.model.DeviceErrorRequest;
import app.attendance.model.DeviceErrorResponse;
import app.attendance.model.DistrictRequest;
import app.attendance.model.DistrictResponse;
import app.attendance.model.StatusRequest;
import app.attendance.model.StatusResponse;
import app.attendance.model.SubmitRequest;
import app.attendance.model.SubmitResponse;
import app.attendance.model.SummaryRequest;
import app.attendance.model.SummaryResponse;
import app.model.AttendanceRequestBuilder;
import app.model.FaceImagesResponse;
import app.models.OtpRequest;
import app.models.OtpResponse;
import model.AttendanceRequest;
import model.AttendanceResponse;
import model.FaceRegisterResponse;
import model.LoginRequest;
import models.ApiRequest;
import models.ApiResponse;
import models.MessageResponse;
import models.FaceRegisterRequest;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The calls of the attendance server.
 */
public interface ApiService {

    /**
     * login is the only call that sends a LoginRequest; its AttendanceResponse comes from the
     * model package, not from app.attendance.model.
     */
    @POST("login")
    Call<AttendanceResponse> login(@Body LoginRequest request);

    @POST("logout")
    Call<MessageResponse> logout(@Body ApiRequest request);

    /** The secretariat photo. */
    @POST("secretariatAttendance")
    Call<app.model.StatusResponse> submitAttendance(@Body AttendanceRequest request);

    /** One employee's attendance. */
    @POST("employeeAttendance")
    Call<SubmitResponse> submitAttendance(@Body SubmitRequest request);

    /** An employee's address. */
    @POST("address")
    Call<MessageResponse> submitAddress(@Body AttendanceRequestBuilder request);

    @POST("registerFace")
    Call<FaceRegisterResponse> registerFace(@Body FaceRegisterRequest request);

    /**
     * Takes the app.model AttendanceRequest, a different class from the model.AttendanceRequest
     * that the secretariat photo call sends.
     */
    @POST("registeredFaces")
    Call<FaceImagesResponse> getRegisteredFaces(@Body app.model.AttendanceRequest request);

    @POST("attendanceSummary")
    Call<SummaryResponse> getAttendanceSummary(@Body SummaryRequest request);

    /**
     * employeeStatus and attendanceStatus share StatusRequest and StatusResponse;
     * EmployeeStatusCallback and AttendanceStatusCallback read their replies.
     */
    @POST("employeeStatus")
    Call<StatusResponse> submitEmployeeStatus(@Body StatusRequest request);

    @POST("attendanceStatus")
    Call<StatusResponse> fetchAttendanceStatus(@Body StatusRequest request);

    /**
     * districts and mandals both take DistrictRequest, but mandals parses into the generic
     * ApiResponse rather than a typed list.
     */
    @POST("districts")
    Call<DistrictResponse> getDistricts(@Body DistrictRequest request);

    @POST("mandals")
    Call<ApiResponse> getMandals(@Body DistrictRequest request);

    /**
     * Uses models.SubmitRequest, not the app.attendance.model SubmitRequest that
     * employeeAttendance sends.
     */
    @POST("secretariats")
    Call<ApiResponse> getSecretariats(@Body models.SubmitRequest request);

    @POST("deviceError")
    Call<DeviceErrorResponse> saveDeviceError(@Body DeviceErrorRequest request);

    /**
     * sendOtp and verifyOtp share the same request and response types, so only the path tells the
     * two steps apart.
     */
    @POST("sendOtp")
    Call<OtpResponse> sendOtp(@Body OtpRequest request);

    @POST("verifyOtp")
    Call<OtpResponse> verifyOtp(@Body OtpRequest request);
}
