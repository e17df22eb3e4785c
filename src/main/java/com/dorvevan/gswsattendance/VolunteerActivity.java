package com.dorvevan.gswsattendance;

import Interface.RestAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiService;

import app.attendance.adapters.EmployeeAdapter;
import app.attendance.adapters.SpoofingAppAdapter;
import app.listeners.VolunteerSubmitClickListener;
import app.listeners.AttendanceCallback;
import app.core.AlertDialogHelper;
import app.models.OtpRequest;
import app.models.OtpResponse;
import app.listeners.AttendanceStatusCallback;
import app.listeners.DialogDismissListener;
import app.listeners.VolunteerOptionClickListener;
import app.listeners.VolunteerPermissionListener;
import app.listeners.DialogActionHandler;
import app.listeners.EmployeeStatusCallback;
import app.listeners.VolunteerBitmapTask;
import app.listeners.VolunteerResultHandler;
import app.listeners.FaceCaptureClickListener;
import app.listeners.FaceRdErrorOkListener;
import app.listeners.AadhaarConsentClickListener;
import app.listeners.IrisChoiceClickListener;
import app.listeners.DismissDialogListener;
import app.listeners.VolunteerItemSelectListener;
import app.listeners.LocationFailureHandler;
import app.listeners.VolunteerResponseHandler;
import app.listeners.LocationUpdateCallback;
import app.listeners.ClickActionListener;
import app.listeners.MandalResponseCallback;
import app.listeners.VolunteerDialogClickHandler;
import app.listeners.OpenUrlListener;
import app.vision.FaceDetector;
import app.vision.FaceRecognizer;
import app.attendance.model.DeviceErrorRequest;
import app.attendance.model.DeviceErrorResponse;
import app.attendance.model.DistrictRequest;
import app.attendance.model.DistrictResponse;
import app.attendance.model.Employee;
import app.attendance.model.LocationItem;
import app.attendance.model.StatusRequest;
import app.attendance.model.StatusResponse;
import app.attendance.model.SubmitRequest;
import app.attendance.model.SubmitResponse;
import app.attendance.model.SummaryRequest;
import app.attendance.model.SummaryResponse;
import app.attendance.pid.xml.CaptureOptions;
import app.attendance.pid.xml.PidOptions;
import app.listeners.DismissClickListener;
import app.core.PreferenceStore;
import app.shared.util.outline.Outline;

import butterknife.BindView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.dorvevan.R;
import com.dorvevan.util.CustomException;
import com.dorvevan.util.SearchableSpinner;
import com.karumi.dexter.Dexter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both adapters' click interfaces, so the activity itself is handed to EmployeeAdapter
 * and, through spoofingAppClickListener, to SpoofingAppAdapter as their click listener.
 */
public class VolunteerActivity extends AppCompatActivity implements EmployeeAdapter.OnItemClickListener, SpoofingAppAdapter.OnItemClickListener {
    /**
     * Set once in onCreate from the pattern "dd-MM-yyyy", a line break, then "HH:mm:ss aa", and
     * shown in dateView; being static, it holds the value of the most recently created instance.
     */
    public static String currentDateTime;
    public static final String TAG = VolunteerActivity.class.getSimpleName();
    public TextView noonTimeCountView;
    public TextView outTimeCountView;
    /**
     * Relabelled "Present Employees " when the summary is for volunteers, and outTimeCountView
     * then shows the in-time count rather than the out-time count.
     */
    public TextView outTimeLabelView;
    public String userId;
    public String sessionId;
    /**
     * After a choice, its tag holds the chosen district's code; picking the "Select" row sets the
     * tag to "0" and disables the mandal spinner.
     */
    public SearchableSpinner districtSpinner;
    public String gpCode;
    public SearchableSpinner mandalSpinner;
    public String secretariatCode;
    public SearchableSpinner secretariatSpinner;
    /**
     * latitude and longitude come from intent extras as strings; loadAttendanceSummary sends them
     * as they are, while submitAttendanceData sends them only through RestAdapter.encode.
     */
    public String latitude;
    public EditText nameEditText;
    public String longitude;
    public EditText mobileNumberInput;
    /**
     * Sent with the summary request only when employeeType is "others" in any case, and then
     * through RestAdapter.encode.
     */
    public String uidNumber;
    public EditText remarksEditText;
    /**
     * From the "employee_type" extra; compared without case against "secretariate", "others" and
     * "volunteer" to choose what the summary shows, whether the AI face option appears and where a
     * status-100 summary dialog leads. It must be non-null, since loadAttendanceSummary calls
     * equalsIgnoreCase on it.
     */
    public String employeeType;
    public String secretariatName;
    public String encryptedGpCode;
    /**
     * Shown around the district, mandal and OTP calls, while loadingDialog covers the summary,
     * status, submission, location and photo work; both are created non-cancellable in onCreate,
     * so the static helpers below need onCreate to have run.
     */
    public ProgressDialog progressDialog;
    public String encryptedSecretariatCode;
    public CheckBox faceConsentCheckBox;
    public TextView dateView;
    public EditText employeeSearchEditText;
    public EditText otpInput;
    /**
     * The camera output file, created by startFaceVerification in the app's external Pictures
     * directory; request code 100 returns early when it no longer exists.
     */
    public File photoFile;
    public Button submitButton;
    public Button cancelButton;
    /**
     * Set by recognizeFace to the recognizer's output vector for the latest face bitmap.
     */
    public float[] faceEmbedding;
    public EmployeeAdapter employeeListAdapter;
    /**
     * recognizeFace dismisses loadingDialog only when all three reference embeddings are non-null
     * and non-empty.
     */
    public float[] referenceEmbeddingA;
    public float[] referenceEmbeddingB;
    public ProgressDialog loadingDialog;
    public float[] referenceEmbeddingC;
    /**
     * The location client, settings client, request, settings request and callback are all built
     * in onCreate; fetchCurrentLocation checks locationSettingsRequest through settingsClient
     * before the success or failure handler takes over.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LinearLayout totalEmpLayout;
    public SettingsClient settingsClient;
    public LinearLayout timeLayout;
    public LocationRequest locationRequest;
    public LocationSettingsRequest locationSettingsRequest;
    public LocationCallback locationCallback;
    public Location currentLocation;
    public String deviceId;
    public String referenceNumber;
    /**
     * Sent unchanged in the submission request, as is clientTimestamp below.
     */
    public String mobileNumber;
    public String clientTimestamp;
    public String distancePreference;
    /**
     * Decoded with RestAdapter.decode from the stored "accuracy" preference in onCreate.
     */
    public String accuracyPreference;
    public String locationAddress;
    /**
     * Chooses the capture route and the reported auth type: "BIO" uses the fingerprint RD service,
     * "FACE" the face RD service, and any other value the iris service. These checks ignore case,
     * but the check for "EKYC", which also selects a wadh value in the PidOptions, is
     * case-sensitive.
     */
    public String authMode;
    /**
     * Points to the consent checkbox of the latest capture dialog, since showCaptureDialog
     * re-binds it each time that dialog is built.
     */
    public CheckBox consentCheckBox;
    @BindView(R.id.rvEmployeeList)
    public RecyclerView rvEmployeeList;
    public Dialog spoofingAppDialog;
    /**
     * Replaced by each fetchAttendanceStatus call with the new status request, which is already
     * enqueued when stored.
     */
    public Call<StatusResponse> attendanceCall;
    public TextView secretariatNameView;
    public SpoofingAppAdapter.OnItemClickListener spoofingAppClickListener;
    public TextView secretariatCodeView;
    /**
     * Holds the last SHA-256 hex produced by hashSha256, which returns this field; if the digest
     * cannot be created, the previous value, or null on the first call, is what comes back.
     */
    public String hashedValue;
    public TextView totalEmployeesView;
    public TextView inTimeCountView;
    /**
     * Eight values in a fixed order: userId, gpCode, secretariatCode, latitude, longitude,
     * uidNumber, employeeType, secretariatName. onCreate appends them, and each successful summary
     * clears and refills them in the same order before passing the list to EmployeeAdapter.
     */
    public ArrayList<String> selectedValues = new ArrayList<>();
    /**
     * Side length, in pixels, of the square image fed to the face detector in cropFace.
     */
    public int captureSize = 640;
    /**
     * Holds the photo-processing subscription from request code 100; onDestroy disposes it so the
     * background work stops with the activity.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The PID XML from the last successful RD capture; submitAttendanceData sends whatever this
     * holds, so it is assigned just before that call.
     */
    public String pidData = "";
    /**
     * Set in the request-code-3 result, false for "BIO" and true for any other mode, and passed to
     * buildBiometricCaptureOptions.
     */
    public boolean useIris = false;
    /**
     * Fixed in onCreate as the "HH:mm:ss" of the moment the screen opened.
     */
    public String timeStamp = "";
    /**
     * The four counts are reset and recomputed from employeeList on each successful summary reply.
     */
    public int totalEmployeeCount = 0;
    public int inTimeCount = 0;
    public int noonTimeCount = 0;
    public int outTimeCount = 0;
    /**
     * districtNames keeps "Select" at index 0, so spinner position n names district n-1 of the
     * response; districtCodeMap maps each name to its code, and a repeated name keeps the later
     * code.
     */
    public ArrayList<String> districtNames = new ArrayList<>();
    public ArrayList<String> mandalNames = new ArrayList<>();
    public ArrayList<String> secretariatNames = new ArrayList<>();
    public HashMap<String, String> districtCodeMap = new HashMap<>();
    public HashMap<String, String> mandalIds = new HashMap<>();
    public HashMap<String, String> secretariatIds = new HashMap<>();
    /**
     * Replaced by each successful summary with the server's employee list, which also feeds the
     * counts and EmployeeAdapter.
     */
    public List<Employee> employeeList = new ArrayList<>();
    public Dialog alertDialog = null;
    public String fallbackCode = "12340";
    /**
     * Rebuilt on each startFaceVerification call as "JPEG_" plus the time as HHmmss plus
     * "_SA.jpg", and then used as the temporary file's prefix.
     */
    public String photoFileName = "";
    /**
     * Side length of the square face bitmap cropFace returns and the recognizer's input side;
     * extractFaceEmbedding and recognizeFace expect bitmaps of exactly this size.
     */
    public int modelInputSize = 160;
    /**
     * locationList comes from the summary reply; selectLocation fills locationCodeMap from it by
     * name and sets selectedLocationCode, which submitAttendanceData sends.
     */
    public List<LocationItem> locationList = new ArrayList<>();
    public HashMap<String, String> locationCodeMap = new HashMap<>();
    public String selectedLocationCode = "";
    // The employee whose row was tapped, and the OTP and address dialogs EmployeeAdapter opens
    public String selectedEmployeeName;
    public String selectedEmployeeId;
    public String selectedEmployeeUid;
    public String selectedDesignation;
    public String selectedAttendanceStatus;
    public String registrationStatus;
    public Dialog mobileAuthDialog;
    public Button proceedButton;
    public Button submitOtpButton;
    public Dialog addressDialog;
    public EditText houseNoInput;
    public EditText streetNameInput;
    public EditText pincodeInput;
    public CheckBox declarationCheckBox;
    public String token;
    // Views of VolunteerResponseHandler's submission reply, which nothing enqueues
    public View successLayout;
    public View progressLayout;
    public View resultLayout;

    /**
     * Sends an employee status request when a network is up, showing loadingDialog first;
     * EmployeeStatusCallback receives the activity together with the employee's name, attendance
     * status, location code and role to handle the reply. Without a network only a one-button "No
     * network Available!" dialog appears and nothing is sent.
     */
    public static void submitEmployeeStatus(VolunteerActivity activity, StatusRequest request, String empName,
                                            String attendanceStatus, String locationCode, String role) {
        if (activity.isNetworkAvailable()) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.please_wait));
            activity.loadingDialog.show();
            RestAdapter.getService().submitEmployeeStatus(request)
                    .enqueue(new EmployeeStatusCallback(activity, empName, attendanceStatus, locationCode, role));
        } else {
            String title = activity.getResources().getString(R.string.app_name);
            // The one-button alert pattern used throughout: the negative button is hidden, the
            // positive button gets Outline.okButtonListener, and the dialog is shown only when
            // Outline.setDialogText returns false.
            Dialog dialog = Outline.newDialog(activity, 32, R.layout.custom_alert_dialog);
            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, activity));
            negativeButton.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            if (!Outline.setDialogText(tvContent, "No network Available!", dialog, true, activity)) {
                dialog.show();
            }
        }
    }

    /**
     * Sends the OTP request of the mobile dialog; the server's reply is shown and the dialog stays
     * open for the OTP.
     */
    public static void sendOtp(VolunteerActivity activity, OtpRequest request) {
        // progressDialog is dismissed at the start of both callbacks, so it closes whether the
        // request succeeds or fails.
        activity.progressDialog.show();
        RestAdapter.getService().sendOtp(request).enqueue(new Callback<OtpResponse>() {
            @Override
            public void onResponse(Call<OtpResponse> call, Response<OtpResponse> response) {
                activity.progressDialog.dismiss();
                // A null body, which Retrofit gives for a non-2xx reply, shows "Failed to Connect
                // server"; otherwise the server's own message appears whatever its status, and the
                // OTP dialog itself stays open.
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                        response.body() == null ? "Failed to Connect server" : response.body().getMessage());
            }

            @Override
            public void onFailure(Call<OtpResponse> call, Throwable t) {
                activity.progressDialog.dismiss();
                // Any failure Retrofit reports here, time-outs included, shows the please_retry
                // text and nothing is retried.
                AlertDialogHelper.show(activity, activity.getResources().getString(R.string.app_name),
                        activity.getResources().getString(R.string.please_retry));
            }
        });
    }

    /**
     * Verifies the OTP; AttendanceCallback closes the dialog and goes on into the attendance flow.
     */
    public static void verifyOtp(VolunteerActivity activity, OtpRequest request, String status, String name,
                                 String employeeId, String uid) {
        // Unlike sendOtp, this method does not dismiss progressDialog itself; the reply goes to
        // AttendanceCallback with the activity, status, name, sessionId and employee ID.
        activity.progressDialog.show();
        RestAdapter.getService().verifyOtp(request)
                .enqueue(new AttendanceCallback(activity, status, name, activity.sessionId, employeeId));
    }

    // Detects the face in the photo and returns it cropped and scaled to the embedding model's input size
    public static Bitmap cropFace(VolunteerActivity activity, Bitmap bitmap) throws IOException, CustomException {
        // The whole photo is squeezed to 640 by 640 for the detector, ignoring aspect ratio; the
        // box values are multiplied by the original width and height below, so they are read as
        // fractions of the image, which the squeeze does not change.
        int detectorSize = activity.captureSize;
        Bitmap scaledBitmap = resizeBitmap(bitmap, detectorSize, detectorSize);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap faceBitmap;
        try {
            FaceDetector model = FaceDetector.create(activity.getApplicationContext());
            // Input shape [1, 640, 640, 3] in float32: one image, rows, columns and three colour
            // channels.
            int[] shape = new int[4];
            shape[0] = 1;
            shape[2] = shape[1] = activity.captureSize;
            shape[3] = 3;
            TensorBuffer inputFeature = TensorBuffer.createFixedSize(shape, DataType.FLOAT32);
            // Four bytes per float and three channels per pixel: 640 × 640 × 3 × 4 = 4,915,200
            // bytes; native byte order matches how TensorBuffer reads the direct buffer on the
            // device.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(activity.captureSize * 4 * activity.captureSize * 3);
            byteBuffer.order(ByteOrder.nativeOrder());
            int[] pixelArray = new int[activity.captureSize * activity.captureSize];
            // getPixels fills ARGB ints row by row, so the nested loop below walks them in the
            // order the tensor expects: row, then column, then channel.
            scaledBitmap.getPixels(pixelArray, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(),
                    scaledBitmap.getHeight());
            int pixelIndex = 0;
            for (int row = 0; row < activity.captureSize; row++) {
                for (int col = 0; col < activity.captureSize; col++) {
                    int px = pixelArray[pixelIndex++];
                    // The shifts take red, green and blue in that order from each ARGB pixel, and
                    // alpha is dropped; each channel goes through Outline.putNormalized with the
                    // same two constants.
                    Outline.putNormalized(px >> 16 & 0xff, 127.5F, 0.007843138F, byteBuffer);
                    Outline.putNormalized(px >> 8 & 0xff, 127.5F, 0.007843138F, byteBuffer);
                    Outline.putNormalized(px & 0xff, 127.5F, 0.007843138F, byteBuffer);
                }
            }
            inputFeature.loadBuffer(byteBuffer, inputFeature.getShape());
            // The model is closed right after detect; the scores and locations buffers it returned
            // are read afterwards.
            FaceDetector.DetectionOutputs outputs = model.detect(inputFeature);
            model.close();
            TensorBuffer scores = outputs.scores;
            TensorBuffer locations = outputs.locations;
            // ten boxes of four values each: top, left, bottom, right
            ArrayList<ArrayList<Float>> boxes = new ArrayList<>();
            int valueIndex = 0;
            // The first 40 floats of the locations output are grouped into ten four-value boxes;
            // an output with fewer than 40 values makes the array read throw out of the method.
            for (int detection = 0; detection < 10; detection++) {
                int end = valueIndex + 4;
                ArrayList<Float> box = new ArrayList<>();
                for (; valueIndex < end; valueIndex++) {
                    box.add(Float.valueOf(locations.getFloatArray()[valueIndex]));
                }
                boxes.add(box);
                valueIndex = end;
            }
            for (int i = 0; i < scores.getFloatArray().length; i++) {
                float score = scores.getFloatArray()[i];
            }
            float imageHeight = height;
            // Only box 0 is used. Worked example: for a 1000 by 1200 photo and box [0.2, 0.3, 0.7,
            // 0.8], top is 240, left 300, bottom 840 and right 800, giving a 500 by 600 crop at
            // (300, 240). Top and left are raised to at least 1 and bottom and right capped at the
            // image size; if bottom is not below top, or right not past left, Bitmap.createBitmap
            // throws and the exception leaves this method.
            int top = (int) Math.max(1.0F, boxes.get(0).get(0) * imageHeight);
            float imageWidth = width;
            int left = (int) Math.max(1.0F, boxes.get(0).get(1) * imageWidth);
            int bottom = (int) Math.min(imageHeight, boxes.get(0).get(2) * imageHeight);
            int right = (int) Math.min(imageWidth, boxes.get(0).get(3) * imageWidth);
            Rect rect = new Rect(left, top, right, bottom);
            faceBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, right - left, bottom - top);
        } catch (Exception e) {
            throw e;
        }
        // The crop is then scaled to modelInputSize square, 160 by 160, which is exactly the pixel
        // count extractFaceEmbedding and recognizeFace read.
        int inputSize = activity.modelInputSize;
        return resizeBitmap(faceBitmap, inputSize, inputSize);
    }

    /**
     * Prepares the photo file and then asks for the camera permission; the capture itself starts
     * from VolunteerPermissionListener. When storage is not mounted, or 5 MB or less is free, only a
     * dialog appears.
     */
    public static void startFaceVerification(VolunteerActivity activity) {
        activity.photoFileName = "";
        // At 14:03:09 the name becomes "JPEG_140309_SA.jpg"; Locale.US gives ASCII digits whatever
        // the device locale.
        activity.photoFileName = Outline.concat("JPEG_",
                new SimpleDateFormat("HHmmss", Locale.US).format(new Date()), "_SA.jpg");
        if (Environment.getExternalStorageState().equals("mounted")) {
            long availableMb;
            if (Environment.getExternalStorageDirectory() != null
                    && Environment.getExternalStorageDirectory().getPath() != null) {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                long blockSize = statFs.getBlockSizeLong();
                // Free space in whole megabytes, rounded down: 1,000 free blocks of 4,096 bytes
                // are 4,096,000 bytes, which is 3 MB after dividing by 1,048,576, so the low-space
                // dialog appears.
                availableMb = statFs.getAvailableBlocksLong() * blockSize / 1048576L;
            } else {
                availableMb = 0L;
            }
            // Exactly 5 MB free still counts as too little, and a missing storage path also lands
            // here through an availableMb of 0.
            if (5L >= availableMb) {
                String message = activity.getString(R.string.not_enogh_space);
                Dialog dialog = Outline.newDialog(activity, 32, R.layout.custom_alert_dialog_new);
                if (!Outline.setDialogText((TextView) Outline.findView(dialog,
                        (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert), message, dialog, false, activity)) {
                    dialog.show();
                }
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
                dialog.findViewById(R.id.no).setVisibility(View.GONE);
                yesButton.setOnClickListener(new ClickActionListener(1, activity));
            } else {
                // This DCIM path is only a fallback: createTempFile below replaces it and it
                // remains only if createTempFile throws.
                activity.photoFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        activity.photoFileName);
                File externalFilesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                try {
                    // File.createTempFile puts random digits between prefix and suffix, and this
                    // suffix has no dot, so the file is named like "JPEG_140309_SA.jpg", then
                    // digits, then "jpg", inside the app's external Pictures directory.
                    activity.photoFile = File.createTempFile(activity.photoFileName, "jpg", externalFilesDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // createTempFile already creates its file, so this step matters only when the DCIM
                // fallback path is in use.
                if (!activity.photoFile.exists()) {
                    try {
                        activity.photoFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileProvider.getUriForFile(activity, "com.dorvevan.provider", activity.photoFile);
                // Only the camera permission is requested here; VolunteerPermissionListener
                // decides what happens after the answer.
                Dexter.withContext(activity).withPermissions("android.permission.CAMERA")
                        .withListener(new VolunteerPermissionListener(activity)).check();
            }
        } else {
            String message = activity.getString(R.string.not_enogh_space);
            Dialog dialog = Outline.newDialog(activity, 32, R.layout.custom_alert_dialog_new);
            if (!Outline.setDialogText((TextView) Outline.findView(dialog,
                    (ImageView) dialog.findViewById(R.id.yes), R.id.content_alert), message, dialog, false, activity)) {
                dialog.show();
            }
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView yesButton = (ImageView) dialog.findViewById(R.id.yes);
            dialog.findViewById(R.id.no).setVisibility(View.GONE);
            // Unmounted storage shows the same not_enogh_space text. Its button only dismisses the
            // dialog, whereas the low-space case uses ClickActionListener.
            yesButton.setOnClickListener(new DialogDismissListener(dialog, 2));
        }
    }

    // Haversine distance in metres, combined with the height difference
    public static double distance(double lat1, double lat2, double lon1, double lon2, double height1, double height2) {
        // Parameters come as both latitudes, then both longitudes, then both heights, not as
        // coordinate pairs. Worked example: latitudes 0 and 0.001 with equal longitudes give 0.001
        // degrees, about 1.745e-5 radians, times 6,371,000 m, about 111.2 m; a 10 m height
        // difference makes the result the square root of 111.2 squared plus 10 squared, about
        // 111.6 m.
        double latDistance = Math.toRadians(lat2 - lat1);
        double lonDistance = Math.toRadians(lon2 - lon1);
        double halfLat = latDistance / 2.0;
        double sinHalfLat = Math.sin(halfLat);
        double latTerm = Math.sin(halfLat) * sinHalfLat;
        double cosLat1 = Math.cos(Math.toRadians(lat1));
        double cosProduct = Math.cos(Math.toRadians(lat2)) * cosLat1;
        double halfLon = lonDistance / 2.0;
        double lonPart = Math.sin(halfLon) * cosProduct;
        // a is the haversine term sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2); the next line
        // turns it into the central angle with 2·atan2(√a, √(1−a)), multiplies by the Earth radius
        // of 6,371 km expressed in metres, and squares the ground distance so the height
        // difference can be added in.
        double a = Math.sin(halfLon) * lonPart + latTerm;
        double groundSquared = Math.pow(Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6371.0 * 1000.0, 2.0);
        return Math.sqrt(Math.pow(height1 - height2, 2.0) + groundSquared);
    }

    /**
     * True only when automatic time and automatic time zone are both set to 1; a missing setting
     * reads as 0 and so counts as off.
     */
    public static boolean isAutoDateTimeEnabled(Context context) {
        return android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.AUTO_TIME, 0) == 1 &&
                android.provider.Settings.Global.getInt(context.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 0) == 1;
    }

    /**
     * The bitmap turns about its origin and createBitmap shifts the result back into view, so 90
     * and 270 degrees swap width and height; filtering smooths the rotated pixels.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Width and height scale independently, so the aspect ratio is not kept: 1000 by 1200 to 640
     * by 640 uses factors 0.64 and about 0.533. Filtering is off, so pixels are picked rather than
     * blended.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Same network gate as submitEmployeeStatus; the enqueued call is kept in attendanceCall and
     * its reply goes to AttendanceStatusCallback with the activity.
     */
    public static void fetchAttendanceStatus(VolunteerActivity activity, StatusRequest request) {
        if (activity.isNetworkAvailable()) {
            activity.loadingDialog.setMessage(activity.getResources().getString(R.string.please_wait));
            activity.loadingDialog.show();
            activity.attendanceCall = RestAdapter.getService().fetchAttendanceStatus(request);
            activity.attendanceCall.enqueue(new AttendanceStatusCallback(activity));
        } else {
            String title = activity.getResources().getString(R.string.app_name);
            Dialog dialog = Outline.newDialog(activity, 32, R.layout.custom_alert_dialog);
            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
            btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, activity));
            btnCancel.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            String message = "No network Available!";
            if (!Outline.setDialogText(tvContent, message, dialog, true, activity)) {
                dialog.show();
            }
        }
    }

    /**
     * Returns the recognizer's embedding for a face bitmap, or an empty array on any exception.
     * The bitmap must be exactly modelInputSize square: a larger one makes getPixels throw and so
     * yields the empty array, and a smaller one leaves the unfilled pixels at zero, which is
     * black.
     */
    public float[] extractFaceEmbedding(Bitmap faceBitmap) {
        try {
            FaceRecognizer model = FaceRecognizer.create(getApplicationContext());
            int[] shape = new int[4];
            shape[0] = 1;
            shape[2] = shape[1] = modelInputSize;
            shape[3] = 3;
            TensorBuffer inputFeature = TensorBuffer.createFixedSize(shape, DataType.FLOAT32);
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(modelInputSize * 4 * modelInputSize * 3);
            byteBuffer.order(ByteOrder.nativeOrder());

            int[] pixelArray = new int[modelInputSize * modelInputSize];
            faceBitmap.getPixels(pixelArray, 0, faceBitmap.getWidth(), 0, 0,
                    faceBitmap.getWidth(), faceBitmap.getHeight());
            int pixelIndex = 0;
            for (int row = 0; row < modelInputSize; row++) {
                for (int col = 0; col < modelInputSize; col++) {
                    int px = pixelArray[pixelIndex++];
                    // Each channel is multiplied by about 1/255, so 255 becomes about 1.0 and 128
                    // about 0.502; unlike the detector input in cropFace, the scaled values go
                    // straight into the buffer.
                    byteBuffer.putFloat(((px >> 16) & 0xFF) * 0.003921569F);
                    byteBuffer.putFloat(((px >> 8) & 0xFF) * 0.003921569F);
                    byteBuffer.putFloat((px & 0xFF) * 0.003921569F);
                }
            }

            inputFeature.loadBuffer(byteBuffer, inputFeature.getShape());
            float[] embedding = model.recognize(inputFeature).embedding.getFloatArray();
            model.close();
            return embedding;
        } catch (Exception ex) {
            return new float[0];
        }
    }

    /**
     * Builds the face RD service's PidOptions XML as text: environment "P", pidVer 2.0 and
     * language "en", with txnId and purpose placed as given in CustOpts. The wadh attribute is
     * filled only when authMode contains "EKYC", matched with case, and authMode must be non-null;
     * captureBiometrics passes a random UUID and "auth".
     */
    public String buildPidOptionsXml(String txnId, String purpose) {
        String wadh = authMode.contains("EKYC") ? "HzHcM1lgshaAElEgZPz8LrzBeugY9KQ/NMuunxOxtSE=" : "";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PidOptions ver=\"1.0\" env=\"" + "P" + "\">\n" +
                "   <Opts fCount=\"\" fType=\"\" iCount=\"\" iType=\"\" pCount=\"\" pType=\"\" " +
                "format=\"\" pidVer=\"2.0\" timeout=\"\" otp=\"\" wadh=\"" + wadh + "\" posh=\"\" />\n" +
                "   <CustOpts>\n" +
                "      <Param name=\"txnId\" value=\"" + txnId + "\"/>\n" +
                "      <Param name=\"purpose\" value=\"" + purpose + "\"/>\n" +
                "      <Param name=\"language\" value=\"" + "en" + "\"/>\n" +
                "   </CustOpts>\n" +
                "</PidOptions>";
    }

    /**
     * Lists the apps in appNames in a dialog that cannot be cancelled; its OK button cancels the
     * dialog and finishes the activity, so once this dialog appears the screen can only close. The
     * adapter gets spoofingAppClickListener, which onCreate sets to this activity.
     */
    @SuppressLint("PrivateResource")
    public void showSpoofingAppsDialog(List<String> appNames) {
        this.spoofingAppDialog = new Dialog(this, R.style.Base_Theme_MaterialComponents_Dialog_Alert);
        this.spoofingAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.spoofingAppDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.spoofingAppDialog.setCancelable(false);
        this.spoofingAppDialog.setContentView(R.layout.spoofing_app_list);
        RecyclerView recyclerView = (RecyclerView) this.spoofingAppDialog.findViewById(R.id.recyclerListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new SpoofingAppAdapter(this, appNames, this.spoofingAppClickListener));
        this.spoofingAppDialog.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VolunteerActivity.this.spoofingAppDialog.cancel();
                VolunteerActivity.this.finish();
            }
        });
        this.spoofingAppDialog.show();
    }

    /**
     * Fetches the districts and sets up the district spinner; choosing a district then fetches its
     * mandals through MandalResponseCallback. The request carries the SHA-256 hex of the stored app
     * version, not the version text itself.
     */
    public void loadDistrictList() {
        if (isNetworkAvailable()) {
            DistrictRequest districtRequest = new DistrictRequest();
            districtRequest.setVersion(hashSha256(PreferenceStore.getInstance(this).getVersion()));
            districtRequest.setSessionId(PreferenceStore.getInstance(this).getSession());
            districtRequest.setSource("Android");
            this.progressDialog.show();

            RestAdapter.getService().getDistricts(districtRequest).enqueue(new Callback<DistrictResponse>() {
                @Override
                public void onFailure(Call<DistrictResponse> call, Throwable th) {
                    // The progress dialog is dismissed only while the activity is not finishing; a
                    // time-out shows the time_out text and any other failure please_retry, and
                    // neither path retries.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                    if (th instanceof SocketTimeoutException) {
                        String title = getResources().getString(R.string.app_name);
                        String message = getResources().getString(R.string.time_out);
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    } else {

                        String title = getResources().getString(R.string.app_name);
                        String message = getResources().getString(R.string.please_retry);
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onResponse(Call<DistrictResponse> call, Response<DistrictResponse> response) {
                    try {
                        progressDialog.dismiss();
                        DistrictResponse districtResponse = response.body();
                        // 200 fills the spinner. 100 shows the server message with
                        // DialogActionHandler. 300, 500 and 600 show the message with a plain
                        // OK. Any other code, including a null body, only shows a toast.
                        if (districtResponse != null && districtResponse.getStatusCode().equalsIgnoreCase("200")) {
                            // A fresh list is built for each reply with "Select" first, so spinner
                            // position n is the response's district n-1.
                            districtNames = new ArrayList<>();
                            districtNames.add("Select");
                            districtCodeMap.clear();
                            // Names key the code map, so two districts sharing a name both resolve
                            // to the later one's code.
                            for (int i = 0; i < districtResponse.getDistricts().size(); i++) {
                                districtNames.add(districtResponse.getDistricts().get(i).getName());
                                districtCodeMap.put(districtResponse.getDistricts().get(i).getName(),
                                        districtResponse.getDistricts().get(i).getCode());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(VolunteerActivity.this, android.R.layout.simple_spinner_item, districtNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            districtSpinner.setTitle("Select District");
                            districtSpinner.setAdapter(adapter);
                            districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                                    // Position 0 is the "Select" row: instead of fetching mandals
                                    // it disables and resets the mandal spinner and tags the
                                    // district spinner "0".
                                    if (position > 0) {
                                        String districtCode = districtCodeMap.get(districtNames.get(position));
                                        if (isNetworkAvailable()) {
                                            DistrictRequest mandalRequest = new DistrictRequest();
                                            // Same request shape as the district list plus the
                                            // district code; MandalResponseCallback receives the
                                            // activity and that code.
                                            mandalRequest.setVersion(hashSha256(PreferenceStore.getInstance(VolunteerActivity.this).getVersion()));
                                            mandalRequest.setSessionId(PreferenceStore.getInstance(VolunteerActivity.this).getSession());
                                            mandalRequest.setDistrictCode(districtCode);
                                            mandalRequest.setSource("Android");
                                            VolunteerActivity.this.progressDialog.show();
                                            RestAdapter.getService().getMandals(mandalRequest)
                                                    .enqueue(new MandalResponseCallback(VolunteerActivity.this, districtCode));

                                        } else {
                                            String title = getResources().getString(R.string.app_name);
                                            String message = getResources().getString(R.string.no_internet);
                                            Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                                            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                                            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                                            positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                                            negativeButton.setVisibility(View.GONE);
                                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                                            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                                            if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                                                dialog.show();
                                            }
                                        }
                                        // The tag is set to the district code even when offline
                                        // and no mandal request went out.
                                        districtSpinner.setTag(districtCodeMap.get(districtNames.get(position)));
                                    } else {
                                        mandalSpinner.setEnabled(false);
                                        mandalSpinner.setSelection(0);
                                        districtSpinner.setTag("0");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });

                        } else if (districtResponse != null && response.body().getStatusCode().equalsIgnoreCase("100")) {

                            // Status 100 keeps the dialog cancellable and hands OK to
                            // DialogActionHandler mode 3; the 300, 500 and 600 branch below uses
                            // DismissClickListener instead and skips showing while the activity is
                            // finishing.
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new DialogActionHandler(VolunteerActivity.this, dialog, 3));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(response.body().getMessage());
                            dialog.setCancelable(true);
                            dialog.show();
                        } else if (districtResponse != null && (response.body().getStatusCode().equalsIgnoreCase("300") || response.body().getStatusCode().equalsIgnoreCase("500") || response.body().getStatusCode().equalsIgnoreCase("600"))) {
                            String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                            String message = response.body().getMessage();
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new DismissClickListener(dialog, VolunteerActivity.this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
                            dialog.setCancelable(true);
                            if (!VolunteerActivity.this.isFinishing()) {
                                dialog.show();
                            }
                        } else {
                            Toast.makeText(VolunteerActivity.this, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Exceptions inside the reply handling, such as a null status code or
                        // district list, end here with a logged error and the something_went_wrong
                        // dialog.
                        Outline.logException(e, Outline.builder(""), TAG);
                        progressDialog.dismiss();
                        String title = getResources().getString(R.string.app_name);
                        String message = getResources().getString(R.string.something_went_wrong);
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    }
                }
            });
        } else {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.no_internet);
            Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
            negativeButton.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                dialog.show();
            }
        }
    }

    // The first value of the comma separated list is not part of the embedding
    public float[] parseFloatCsv(String csv) {
        // Worked example: "id,0.5,1.25" gives [0.5, 1.25]. A null input returns null, input
        // without a comma returns an empty array, split drops trailing empty strings so "x,1,"
        // gives [1.0], and a non-numeric value after the first makes Float.parseFloat throw out of
        // the method.
        float[] embeddings = null;
        if (csv != null) {
            String[] strArray = csv.split(",");

            embeddings = new float[strArray.length - 1];

            for (int i = 1; i < strArray.length; i++) {
                embeddings[i - 1] = Float.parseFloat(strArray[i]);
            }
        }
        return embeddings;
    }

    /**
     * Serializes the fingerprint or iris PidOptions with Simple XML: one finger or one iris, fType
     * "2", format "0", a 60,000 ms timeout, posh "UNKNOWN", environment "P" and pidVer 2.0. When
     * fmr contains "EKYC" a wadh is chosen separately for iris and fingerprint, and otherwise it
     * is empty. Any exception, including a null fmr, is logged and null is returned, which the
     * caller then puts into the capture intent as it is.
     */
    public final String buildBiometricCaptureOptions(boolean isIrisRequest, String fmr) {
        try {

            CaptureOptions opt = new CaptureOptions();
            if (isIrisRequest) {
                opt.fCount = "0";
                opt.iCount = "1";
            } else {
                opt.fCount = "1";
                opt.iCount = "0";
            }

            opt.fType = String.valueOf(2);
            opt.iType = "0";
            opt.pCount = "0";
            opt.pType = "0";
            opt.format = String.valueOf(0);
            opt.pidVer = "2.0";
            opt.timeout = "60000";
            opt.posh = "UNKNOWN";
            opt.env = "P";

            if (isIrisRequest && fmr.contains("EKYC")) {
                opt.wadh = "T9nIfCslZnsX4pR6o1CzBDHp7MUiYne6QySOZvmB3Rk=";
            } else if (!isIrisRequest && fmr.contains("EKYC")) {
                opt.wadh = "RZ+k4w9ySTzOibQdDHPzCFqrKScZ74b3EibKYy1WyGw=";
            } else if (isIrisRequest) {
                opt.wadh = "";
            } else {
                opt.wadh = "";
            }

            PidOptions pidOptions = new PidOptions();
            pidOptions.ver = "1.0";
            pidOptions.Opts = opt;

            Serializer serializer = new Persister();

            StringWriter writer = new StringWriter();

            serializer.write(pidOptions, writer);

            return writer.toString();
        } catch (Exception e) {
            Outline.logException(e, Outline.builder(""), TAG);
            return null;
        }
    }

    /**
     * Requests the employee summary for the current secretariat and, on a 200 reply, rebuilds
     * locationList, the counts, selectedValues and the employee list view. Other statuses lead to
     * login, to an app download page or to closing the screen. Without a network only a
     * no_internet dialog appears and no request is made.
     */
    public final void loadAttendanceSummary() {
        if (!isNetworkAvailable()) {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.no_internet);
            Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, this));
            negativeButton.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                dialog.show();
            }
            return;
        }

        loadingDialog.show();
        // Cleared before the request, so if the call fails selectLocation finds no locations and
        // goes straight to fetchCurrentLocation rather than using an older list.
        locationList = new ArrayList<>();

        SummaryRequest request = new SummaryRequest();
        // The user code here comes from stored preferences rather than the userId field, and the
        // version is the SHA-256 hex of the stored app version.
        request.setUserId(PreferenceStore.getInstance(this).getUserCode());
        request.setVersion(this.hashSha256(PreferenceStore.getInstance(this).getVersion()));
        request.setSecretariatCode(this.secretariatCode);
        request.setEmployeeType(this.employeeType);
        // uidNumber is sent, encoded, only for the "others" type; employeeType must already be
        // non-null at this point.
        if (this.employeeType.equalsIgnoreCase("others")) {
            request.setUidNumber(RestAdapter.encode(this.uidNumber));
        }
        request.setSessionId(PreferenceStore.getInstance(this).getSession());
        request.setGpCode(this.gpCode);
        request.setLatitude(this.latitude);
        request.setLongitude(this.longitude);
        request.setSource("Android");

        RestAdapter.getService().getAttendanceSummary(request).enqueue(new Callback<SummaryResponse>() {
            @Override
            public void onFailure(Call<SummaryResponse> call, Throwable th) {
                // Same failure handling as loadDistrictList: time-outs show time_out, other
                // failures please_retry, with no retry and loadingDialog dismissed only while the
                // activity is not finishing.
                if (!isFinishing()) {
                    loadingDialog.dismiss();
                }

                if (th instanceof SocketTimeoutException) {
                    String title = getResources().getString(R.string.app_name);
                    String message = getResources().getString(R.string.time_out);
                    Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                    Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                    Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                    positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                    negativeButton.setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                    TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                    if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                        dialog.show();
                    }
                } else {

                    String title = getResources().getString(R.string.app_name);
                    String message = getResources().getString(R.string.please_retry);
                    Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                    Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                    Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                    positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                    negativeButton.setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                    TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                    if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                        dialog.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<SummaryResponse> call, Response<SummaryResponse> response) {
                loadingDialog.dismiss();
                SummaryResponse attendanceSummaryResponse = response.body();
                if (attendanceSummaryResponse != null && attendanceSummaryResponse.getStatusCode().equalsIgnoreCase("200")) {
                    // This replacement is the list selectLocation later reads when a capture needs
                    // a location.
                    locationList = response.body().getLocations();

                    attendanceSummaryResponse.setMessage(response.body().getMessage());
                    attendanceSummaryResponse.setInfo(response.body().getInfo());
                    attendanceSummaryResponse.setStatusCode(response.body().getStatusCode());
                    attendanceSummaryResponse.setEmployees(response.body().getEmployees());
                    attendanceSummaryResponse.setDownloadUrl(response.body().getDownloadUrl());
                    attendanceSummaryResponse.setMessage(attendanceSummaryResponse.getMessage());
                    attendanceSummaryResponse.setInfo(attendanceSummaryResponse.getInfo());
                    attendanceSummaryResponse.setStatusCode(attendanceSummaryResponse.getStatusCode());
                    attendanceSummaryResponse.setEmployees(attendanceSummaryResponse.getEmployees());
                    attendanceSummaryResponse.setDownloadUrl(attendanceSummaryResponse.getDownloadUrl());
                    employeeList = attendanceSummaryResponse.getEmployees();

                    // With exactly one employee the totals and time rows are hidden, even when
                    // onCreate showed them for GP status "Y".
                    if (employeeList.size() == 1) {
                        totalEmpLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.GONE);
                    }

                    // A time counts when it is neither empty nor "NA" in any case. Example: in
                    // times "09:05", "NA" and "" give an in-time count of 1. A null time throws,
                    // the catch logs it, and counting stops with the totals reached so far.
                    // A reload (after face registration) counts afresh.
                    totalEmployeeCount = inTimeCount = noonTimeCount = outTimeCount = 0;
                    try {
                        for (int i = 0; i < employeeList.size(); i++) {
                            totalEmployeeCount++;
                            if (!employeeList.get(i).getOutTime().equalsIgnoreCase("") && !employeeList.get(i).getOutTime().equalsIgnoreCase("NA")) {
                                outTimeCount++;
                            }
                            if (!employeeList.get(i).getNoonTime().equalsIgnoreCase("") && !employeeList.get(i).getNoonTime().equalsIgnoreCase("NA")) {
                                noonTimeCount++;
                            }
                            if (!employeeList.get(i).getInTime().equalsIgnoreCase("") && !employeeList.get(i).getInTime().equalsIgnoreCase("NA")) {
                                inTimeCount++;
                            }
                        }
                    } catch (Exception e) {
                        Outline.logException(e, Outline.builder(""), TAG);
                    }

                    // Cleared first, so the reply's values replace rather than follow the eight
                    // that onCreate appended, keeping the order EmployeeAdapter receives.
                    selectedValues.clear();
                    selectedValues.add(userId);
                    selectedValues.add(gpCode);
                    selectedValues.add(secretariatCode);
                    selectedValues.add(latitude);
                    selectedValues.add(longitude);
                    selectedValues.add(uidNumber);
                    selectedValues.add(employeeType);
                    selectedValues.add(secretariatName);
                    // The header shows the secretariat name and code from the intent extras, not
                    // from the reply.
                    secretariatNameView.setText(secretariatName);
                    secretariatCodeView.setText(secretariatCode);
                    totalEmployeesView.setText(Outline.builder("").append(totalEmployeeCount).toString());

                    // "secretariate" shows the in, noon and out counts. "volunteer" hides in and
                    // noon and shows the in-time count under "Present Employees". Any other type
                    // falls back to the first employee's own type; an empty list shows the three
                    // counts.
                    if (employeeType.equalsIgnoreCase("secretariate")) {
                        inTimeCountView.setText(Outline.builder("").append(inTimeCount).toString());
                        noonTimeCountView.setText(Outline.builder("").append(noonTimeCount).toString());
                        outTimeCountView.setText(Outline.builder("").append(outTimeCount).toString());
                    } else if (employeeType.equalsIgnoreCase("volunteer")) {
                        findViewById(R.id.inTimeLayout).setVisibility(View.GONE);
                        findViewById(R.id.noonTimeLayout).setVisibility(View.GONE);
                        outTimeLabelView.setText("Present Employees ");
                        outTimeCountView.setText(Outline.builder("").append(inTimeCount).toString());
                    } else if (!employeeList.isEmpty() && employeeList.get(0).getEmployeeType().equalsIgnoreCase("volunteer")) {
                        findViewById(R.id.inTimeLayout).setVisibility(View.GONE);
                        findViewById(R.id.noonTimeLayout).setVisibility(View.GONE);
                        outTimeLabelView.setText("Present Employees ");
                        outTimeCountView.setText(Outline.builder("").append(inTimeCount).toString());
                    }
                    else {
                        inTimeCountView.setText(Outline.builder("").append(inTimeCount).toString());
                        noonTimeCountView.setText(Outline.builder("").append(noonTimeCount).toString());
                        outTimeCountView.setText(Outline.builder("").append(outTimeCount).toString());
                    }
                    // getGpDetails().get(0) requires at least one stored user detail.
                    employeeListAdapter = new EmployeeAdapter(VolunteerActivity.this,
                            employeeList, selectedValues, VolunteerActivity.this,
                            PreferenceStore.getInstance(VolunteerActivity.this).getDesignation(),
                            PreferenceStore.getInstance(VolunteerActivity.this).getGpDetails().get(0).getStatus());
                    // A new adapter and layout manager replace any earlier ones on each reload, so
                    // a repeated summary starts the list over.
                    rvEmployeeList.setLayoutManager(new LinearLayoutManager(VolunteerActivity.this, LinearLayoutManager.VERTICAL, false));
                    rvEmployeeList.setAdapter(employeeListAdapter);
                    rvEmployeeList.setNestedScrollingEnabled(false);
                } else if (attendanceSummaryResponse != null && response.body().getStatusCode().equalsIgnoreCase("401")) {
                    // Status 401 opens a non-cancellable dialog: Cancel restarts LoginActivity
                    // with CLEAR_TOP, and Download opens the reply's downloadUrl with whatever app
                    // handles it; this activity itself stays open either way.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VolunteerActivity.this);
                    builder.setTitle(R.string.app_name);
                    String message = response.body().getMessage();
                                        builder.setMessage(message);
                    builder.setCancelable(false);
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(VolunteerActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    };
                    builder.setPositiveButton("Cancel", cancelListener);
                    DialogInterface.OnClickListener downloadListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(response.body().getDownloadUrl()));
                            startActivity(marketIntent);
                        }
                    };
                    builder.setNegativeButton("Download", downloadListener);
                    builder.show();
                } else if (attendanceSummaryResponse != null && response.body().getStatusCode().equalsIgnoreCase("100")) {
                    // Status 100 ends in LoginActivity for "secretariate" and any other type
                    // except "Others" and "volunteer", which only finish this screen.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VolunteerActivity.this);
                    builder.setTitle(R.string.app_name);
                    String message = response.body().getMessage();
                                        builder.setMessage(message);
                    builder.setCancelable(false);
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!employeeType.equalsIgnoreCase("Others") && !employeeType.equalsIgnoreCase("volunteer")) {
                                Intent intent = new Intent(VolunteerActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                finish();
                            }
                        }
                    };
                    builder.setPositiveButton("Ok", okListener);
                    builder.show();

                } else if (attendanceSummaryResponse != null
                        && (response.body().getStatusCode().equalsIgnoreCase("300") || response.body().getStatusCode().equalsIgnoreCase("500")
                        || response.body().getStatusCode().equalsIgnoreCase("600"))) {

                    // Statuses 300, 500 and 600 show the server message and close the screen on
                    // OK.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VolunteerActivity.this);
                    builder.setTitle(R.string.app_name);
                    builder.setCancelable(false);
                    String message = response.body().getMessage();
                                        builder.setMessage(message);
                    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    };
                    builder.setPositiveButton("Ok", okListener);
                    builder.show();
                } else {
                    // Any other status, and a null body, shows a toast and closes the screen at
                    // once.
                    Toast.makeText(VolunteerActivity.this, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Sends the captured attendance with pidData and authMode. The version is the SHA-256 hex of
     * the stored app version, as in the district and summary requests.
     * locationCode is filled from selectedLocationCode.
     * timeStamp is the time fixed in onCreate, not the time of submission.
     */
    public final void submitAttendanceData() {
        if (this.isNetworkAvailable()) {
            this.loadingDialog.setMessage(this.getResources().getString(R.string.please_wait));
            this.loadingDialog.show();

            SubmitRequest request = new SubmitRequest();
            request.setUserId(this.userId);
            request.setSessionId(this.sessionId);
            request.setVersion(this.hashSha256(PreferenceStore.getInstance(this).getVersion()));
            request.setSecretariatCode(this.secretariatCode);
            request.setEmployeeType(this.employeeType);
            request.setGpCode(this.gpCode);
            request.setClientTimestamp(this.clientTimestamp);
            request.setMobileNumber(this.mobileNumber);
            // The reference number carries selectedEmployeeId, the employee whose row was tapped.
            request.setReferenceNumber(this.selectedEmployeeId);
            request.setTimeStamp(this.timeStamp);
            request.setLocationCode(this.selectedLocationCode);
            // gpCode and secretariatCode are sent both plain and through RestAdapter.encode, while
            // latitude and longitude are sent only encoded.
            request.setEncryptedGpCode(RestAdapter.encode(this.gpCode));
            request.setEncryptedSecretariatCode(RestAdapter.encode(this.secretariatCode));
            request.setLatitude(RestAdapter.encode(this.latitude));
            request.setLongitude(RestAdapter.encode(this.longitude));
            request.setAuthMode(this.authMode);
            request.setPidData(this.pidData);
            request.setSource("Android");

            String mode = this.authMode;
            if (mode != null && mode.equals("OTPVALIDATE")) {
                throw null;
            }

            // Used only to log the reply body as JSON.
            Gson gson = new Gson();

            RestAdapter.getService().submitAttendance(request).enqueue(new Callback<SubmitResponse>() {

                @Override
                public void onFailure(Call<SubmitResponse> call, Throwable t) {
                    // A time-out shows time_out; any other failure shows "reason" followed by the
                    // throwable's text, plus a Please Retry toast.
                    loadingDialog.dismiss();
                    if (t instanceof SocketTimeoutException) {
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        String message = VolunteerActivity.this.getResources().getString(R.string.time_out);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    } else {
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        String message = Outline.builder("reason").append(t.toString()).toString();
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                        Toast.makeText(VolunteerActivity.this, "Please Retry", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onResponse(Call<SubmitResponse> call, Response<SubmitResponse> response) {
                    try {
                        loadingDialog.dismiss();
                        Log.e("respose body", "" + response);

                        SubmitResponse result = response.body();
                        Log.e("response", gson.toJson(result));
                        // Status codes are strings compared without regard to case. 200 shows
                        // success, 100 uses VolunteerDialogClickHandler mode 1, and 401 offers
                        // Download with the cancel button left visible. 300, 500 and 600 use its
                        // mode 0, and any other code shows the body's message. A null body falls
                        // to the last branch, where reading the message throws into the catch
                        // below.
                        if (result != null && result.getStatusCode().equalsIgnoreCase("200")) {
                            result.setMessage(response.body().getMessage());
                            result.setStatusCode(response.body().getStatusCode());
                            result.setMessage(result.getMessage());
                            result.setStatusCode(result.getStatusCode());

                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new VolunteerDialogClickHandler(VolunteerActivity.this, dialog, 0));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(response.body().getMessage());
                            dialog.setCancelable(true);
                            dialog.show();

                        } else if (result != null && response.body().getStatusCode().equalsIgnoreCase("100")) {
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new VolunteerDialogClickHandler(VolunteerActivity.this, dialog, 1));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(response.body().getMessage());
                            dialog.setCancelable(true);
                            dialog.show();
                        } else if (result != null && response.body().getStatusCode().equalsIgnoreCase("401")) {
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            // On 401 the visible cancel button goes to VolunteerDialogClickHandler
                            // mode 2, and OK, relabelled "Download", goes to OpenUrlListener with
                            // the whole response.
                            btnCancel.setOnClickListener(new VolunteerDialogClickHandler(VolunteerActivity.this, dialog, 2));
                            btnOk.setOnClickListener(new OpenUrlListener(VolunteerActivity.this, dialog, response, 1));
                            btnCancel.setVisibility(View.VISIBLE);
                            btnOk.setText("Download");
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(response.body().getMessage());
                            dialog.setCancelable(true);
                            dialog.show();
                        } else if (result != null && (response.body().getStatusCode().equalsIgnoreCase("300")
                                || response.body().getStatusCode().equalsIgnoreCase("500")
                                || response.body().getStatusCode().equalsIgnoreCase("600"))) {
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new VolunteerDialogClickHandler(VolunteerActivity.this, dialog, 0));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(response.body().getMessage());
                            dialog.setCancelable(true);
                            dialog.show();
                        } else {
                            String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                            String message = response.body().getMessage();
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new DismissClickListener(dialog, VolunteerActivity.this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
                            dialog.setCancelable(true);
                            if (!VolunteerActivity.this.isFinishing()) {
                                dialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception in reply handling, the null-body case included, is toasted
                        // with its message, logged, and followed by the something_went_wrong
                        // dialog.
                        Toast.makeText(VolunteerActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e(VolunteerActivity.TAG, Outline.builder("").append(ex.getMessage()).toString());
                        loadingDialog.dismiss();
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(VolunteerActivity.this.getResources().getString(R.string.app_name));
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        String message = VolunteerActivity.this.getResources().getString(R.string.something_went_wrong);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    }
                }
            });
        }

        else {
            // Offline, nothing is sent and pidData keeps its value, so a later call would send the
            // same capture.
            Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, this));
            negativeButton.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(this.getResources().getString(R.string.app_name));
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            String message = this.getResources().getString(R.string.no_internet);
            if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                dialog.show();
            }
        }
    }

    /**
     * The RD service's XML reply as nested JSONObjects, attributes as keys (PidData.Resp.errCode).
     */
    public static JSONObject xmlToJson(String xml) throws Exception {
        XmlPullParser parser = android.util.Xml.newPullParser();
        // A null xml makes StringReader throw before any parsing; both capture results call this
        // inside a try.
        parser.setInput(new java.io.StringReader(xml));
        JSONObject root = new JSONObject();
        // The deque holds the chain of open elements, root first: each start tag is added to the
        // innermost open element and becomes the new innermost, and each end tag closes it.
        // Example: a PidData element holding a Resp element with errCode "0" and errInfo "Success"
        // gives {"PidData":{"Resp":{"errCode":"0","errInfo":"Success"}}}.
        java.util.ArrayDeque<JSONObject> open = new java.util.ArrayDeque<>();
        open.push(root);
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                JSONObject element = new JSONObject();
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    // Attribute values are stored as strings, and text between tags is skipped
                    // entirely.
                    element.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                }
                // JSONObject.put replaces an existing key, so of several sibling tags with the
                // same name only the last survives.
                open.peek().put(parser.getName(), element);
                open.push(element);
            } else if (event == XmlPullParser.END_TAG) {
                open.pop();
            }
        }
        return root;
    }

    public boolean isNetworkAvailable() {
        // No active network counts as offline; otherwise the result is whether that network is
        // connected at this moment.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        } else {
            return activeNetworkInfo.isConnected();
        }
    }

    public final void openAppSettings() {
        // Opens this package's system details page in a new task; fetchCurrentLocation calls it
        // when the fine location permission is missing.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs the same 160 by 160 preprocessing as extractFaceEmbedding but stores the result in
     * faceEmbedding. Only IOException is caught, so other failures, such as a bitmap larger than
     * modelInputSize square, leave the method, and faceEmbedding then keeps its earlier value.
     */
    public void recognizeFace(Bitmap bitmap) {
        try {
            FaceRecognizer model = FaceRecognizer.create(getApplicationContext());
            int[] shape = new int[4];
            shape[0] = 1;
            shape[2] = shape[1] = modelInputSize;
            shape[3] = 3;
            TensorBuffer inputFeature = TensorBuffer.createFixedSize(shape, DataType.FLOAT32);
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(modelInputSize * 4 * modelInputSize * 3);
            byteBuffer.order(ByteOrder.nativeOrder());

            int[] intValues = new int[modelInputSize * modelInputSize];
            bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int pixelIndex = 0;
            for (int i = 0; i < modelInputSize; i++) {
                for (int j = 0; j < modelInputSize; j++) {
                    int px = intValues[pixelIndex++];
                    byteBuffer.putFloat(((px >> 16) & 0xFF) * 0.003921569F);
                    byteBuffer.putFloat(((px >> 8) & 0xFF) * 0.003921569F);
                    byteBuffer.putFloat((px & 0xFF) * 0.003921569F);
                }
            }

            inputFeature.loadBuffer(byteBuffer, inputFeature.getShape());

            TensorBuffer outputFeature = model.recognize(inputFeature).embedding;
            this.faceEmbedding = outputFeature.getFloatArray();

            // The loading dialog is dismissed only when all three references are present and
            // non-empty and it is showing; otherwise this method leaves it as it is.
            if (this.referenceEmbeddingA != null && this.referenceEmbeddingB != null && this.referenceEmbeddingC != null
                    && this.referenceEmbeddingA.length != 0 && this.referenceEmbeddingB.length != 0
                    && this.referenceEmbeddingC.length != 0 && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
            model.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Offers fingerprint, iris, face and AI face capture for one employee. attendanceStatus sets the
     * title: I, N and O give in, noon and out time. "B" and any other code keep the layout's
     * default title. consentCheckBox is re-bound to this dialog's checkbox every time.
     */
    public final void showCaptureDialog(String empName, String attendanceStatus, String locationCode, String role) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.attendance_dialog);
        TextView dialogTitle = dialog.findViewById(R.id.tvTitle);
        LinearLayout biometricLayout = dialog.findViewById(R.id.ll_biometric);
        LinearLayout irisLayout = dialog.findViewById(R.id.ll_iris);
        LinearLayout faceLayout = dialog.findViewById(R.id.ll_face);
        LinearLayout aiFaceLayout = dialog.findViewById(R.id.ll_ai_face);
        consentCheckBox = dialog.findViewById(R.id.chk_iris_consent);
        if (attendanceStatus.equalsIgnoreCase("I")) {
            dialogTitle.setText("Capture In Time Attendance for " + empName + " using");
        } else if (attendanceStatus.equalsIgnoreCase("N")) {
            dialogTitle.setText("Capture Noon Time Attendance for " + empName + " using");
        } else if (attendanceStatus.equalsIgnoreCase("O")) {
            dialogTitle.setText("Capture Out Time Attendance for " + empName + " using");
        } else if (attendanceStatus.equalsIgnoreCase("B")) {

        }

        // Each capture option gets its own listener with this activity, the attendance status and
        // the dialog; only the AI face listener also gets the location code.
        biometricLayout.setOnClickListener(new AadhaarConsentClickListener(this, attendanceStatus, dialog));
        irisLayout.setOnClickListener(new IrisChoiceClickListener(this, attendanceStatus, dialog));
        faceLayout.setOnClickListener(new FaceCaptureClickListener(this, attendanceStatus, dialog));
        aiFaceLayout.setOnClickListener(new VolunteerSubmitClickListener(this, locationCode, attendanceStatus, dialog));
        // The AI face option shows when role matches the stored designation ignoring case, or when
        // employeeType is "volunteer"; for example role "A" with designation "a" shows it, while
        // role "A" with designation "B" on a "secretariate" screen hides it. role must be
        // non-null.
        if (role.equalsIgnoreCase(PreferenceStore.getInstance(this).getDesignation())) {
            aiFaceLayout.setVisibility(View.VISIBLE);
        } else {
            if (employeeType.equalsIgnoreCase("volunteer")) {
                aiFaceLayout.setVisibility(View.VISIBLE);
            }
            else {
                aiFaceLayout.setVisibility(View.GONE);
            }
        }
        dialog.show();
    }

    /**
     * One location is chosen without asking. Several locations bring up a picker, unless the
     * activity is finishing. With none, the location is fetched and selectedLocationCode keeps its
     * current value, which is "" unless it was set earlier.
     */
    public void selectLocation() {
        if (locationList.size() > 0) {
            this.locationCodeMap = new HashMap<>();
            // Names go into the picker adapter in list order, and locationCodeMap maps each name
            // back to its code for the picker's listener; a repeated name keeps the later code.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
            for (int i = 0; i < locationList.size(); i++) {
                adapter.add(locationList.get(i).getName());
                this.locationCodeMap.put(locationList.get(i).getName(), locationList.get(i).getCode());
            }
            if (locationList.size() == 1) {
                this.selectedLocationCode = locationList.get(0).getCode();
                // With one location its code is taken without asking, and the device location is
                // fetched next.
                fetchCurrentLocation();
            } else {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                builderSingle.setTitle("Select Location");
                // Cancel only closes the picker through DismissDialogListener, leaving
                // selectedLocationCode unchanged; a pick goes to VolunteerItemSelectListener with
                // the adapter.
                builderSingle.setNegativeButton("cancel", new DismissDialogListener());
                builderSingle.setAdapter(adapter, new VolunteerItemSelectListener(this, adapter));
                if (!isFinishing()) {
                    builderSingle.show();
                }
            }
        } else {
            fetchCurrentLocation();
        }
    }

    public void fetchCurrentLocation() {
        // loadingDialog is shown before the permission check. With fine location granted, the
        // settings check decides the next step: VolunteerResponseHandler on success,
        // LocationFailureHandler on failure, both registered with this activity so the Task API
        // drops them when it stops. Without the permission the app's settings page opens instead.
        this.loadingDialog.setMessage("Please wait while we are fetching the Location");
        this.loadingDialog.show();
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            Task<LocationSettingsResponse> locationSettingsResponseTask = this.settingsClient.checkLocationSettings(this.locationSettingsRequest);
            locationSettingsResponseTask.addOnSuccessListener(this, new VolunteerResponseHandler(this));
            locationSettingsResponseTask.addOnFailureListener(this, new LocationFailureHandler(this));
        } else {
            openAppSettings();
        }
    }

    public void captureBiometrics() {
        try {
            Intent intent = new Intent();
            // BIO, and every mode other than FACE, first asks its RD service for device info with
            // request code 3, and that result launches the capture with code 4; FACE goes straight
            // to face capture with code 5 and a PidOptions XML built here. A missing RD app or a
            // null authMode ends in the device toast.
            if (this.authMode.equalsIgnoreCase("BIO")) {
                intent.setAction("in.gov.uidai.rdservice.fp.INFO");
                startActivityForResult(intent, 3);
            } else if (this.authMode.equalsIgnoreCase("FACE")) {
                intent.setAction("in.gov.uidai.rdservice.face.CAPTURE");
                intent.putExtra("request", buildPidOptionsXml(String.valueOf(UUID.randomUUID()), "auth"));
                startActivityForResult(intent, 5);
            } else {
                intent.setAction("in.gov.uidai.rdservice.iris.INFO");
                startActivityForResult(intent, 3);
            }
        } catch (Exception ex) {
            Log.i(TAG, Outline.builder("").append(ex.getMessage()).toString());
            Toast.makeText(this, "Device related application not installed or issue with device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 3 is the RD device-info reply, 4 the fingerprint or iris capture, 5 the
        // face capture, 9 reloads the summary, 20 returns from the date and time check, and 100 is
        // the camera photo. Codes 3, 9 and 20 do not look at resultCode.
        switch (requestCode) {
            case 3: // RD service device info
                try {
                    // data is read without a null check; a null intent throws and the catch below
                    // shows the device toast.
                    String deviceNotConnected = data.getStringExtra("DNC");
                    String deviceNotRegistered = data.getStringExtra("DNR");
                    String rdService = data.getStringExtra("RD_SERVICE_INFO");
                    String deviceInfo = data.getStringExtra("DEVICE_INFO");
                    // The not-connected and not-registered dialogs do not end the method; the
                    // RD_SERVICE_INFO check below still runs and can start the capture as well.
                    if (deviceNotConnected != null) {
                        String title = getResources().getString(R.string.app_name);
                        Dialog dialog = new Dialog(VolunteerActivity.this);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                        btnOk.setOnClickListener(
                                new DismissClickListener(dialog, VolunteerActivity.this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        ((TextView) dialog.findViewById(R.id.tvContent)).setText("Device not connected.");
                        dialog.setCancelable(true);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    } else if (deviceNotRegistered != null) {
                        String title = getResources().getString(R.string.app_name);
                        Dialog dialog = new Dialog(VolunteerActivity.this);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                        btnOk.setOnClickListener(
                                new DismissClickListener(dialog, VolunteerActivity.this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        ((TextView) dialog.findViewById(R.id.tvContent)).setText("Device not registered.");
                        dialog.setCancelable(true);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                    // A missing RD_SERVICE_INFO counts as ready, while "NOTREADY" anywhere in it
                    // shows "Device not registered/error"; the capture also needs a non-empty
                    // DEVICE_INFO.
                    if (rdService == null || !rdService.contains("NOTREADY")) {
                        if (deviceInfo != null && (!deviceInfo.equals("")) && !deviceInfo.isEmpty()) {
                            try {
                                // useIris is true for every mode except BIO. This matches
                                // captureBiometrics, which routes every mode other than BIO
                                // and FACE to iris.
                                if (authMode.equalsIgnoreCase("BIO"))
                                    useIris = false;
                                else
                                    useIris = true;

                                // buildBiometricCaptureOptions returns null on failure, and that
                                // null is then passed as the PID_OPTIONS extra.
                                String pidOptions = buildBiometricCaptureOptions(useIris, authMode);
                                Intent intent;
                                if (authMode.equalsIgnoreCase("BIO"))
                                    intent = new Intent("in.gov.uidai.rdservice.fp.CAPTURE", null);
                                else
                                    intent = new Intent("in.gov.uidai.rdservice.iris.CAPTURE", null);
                                intent.putExtra("PID_OPTIONS", pidOptions);
                                // The capture result comes back to this method as request code 4.
                                startActivityForResult(intent, 4);
                            } catch (Exception e) {
                                Log.i(TAG, "" + e.getMessage());
                                Toast.makeText(this, "Device related application not installed or issue with device", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String title = getResources().getString(R.string.app_name);
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(
                                    new DismissClickListener(dialog, VolunteerActivity.this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText("Device not registered/error");
                            dialog.setCancelable(true);
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        }
                    } else {
                        String title = getResources().getString(R.string.app_name);
                        Dialog dialog = new Dialog(VolunteerActivity.this);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                        btnOk.setOnClickListener(
                                new DismissClickListener(dialog, VolunteerActivity.this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        ((TextView) dialog.findViewById(R.id.tvContent)).setText("Device not registered/error");
                        dialog.setCancelable(true);
                        if (!isFinishing()) {
                            dialog.show();
                        }
                    }
                } catch (Exception e) {
                    try {
                        // If even the toast throws, that exception's message appears in a
                        // one-button dialog; the same fallback follows each catch below.
                        Toast.makeText(this, "Device related application not installed or issue with device", Toast.LENGTH_LONG).show();
                    } catch (Exception ex) {
                        String title = getResources().getString(R.string.app_name);
                        String message = Outline.builder("").append(ex.getMessage()).toString();
                        Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                            dialog.show();
                        }
                    }
                }
                break;
            case 4: // Biometric capture
                // A cancelled capture or missing data returns without any message.
                if (resultCode != RESULT_OK || data == null)
                    return;

                try {
                    data.getExtras().keySet();

                    // The XML must hold PidData with a Resp element carrying errCode and errInfo;
                    // if any is missing JSONObject.get throws and the catch shows an "Exception"
                    // toast. errCode "0" means success, and anything else shows errInfo and
                    // errCode.
                    String pidXml = data.getStringExtra("PID_DATA");
                    JSONObject jsonObject = xmlToJson(pidXml);
                    String errorCode = ((JSONObject) ((JSONObject) jsonObject.get("PidData")).get("Resp")).get("errCode").toString();
                    String errorInfo = ((JSONObject) ((JSONObject) jsonObject.get("PidData")).get("Resp")).get("errInfo").toString();
                    if (!errorCode.equals("0")) {
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
                        errorDialog
                                .setCancelable(false)
                                .setTitle(R.string.app_name)
                                .setMessage("Device not connected or not registered or " + errorInfo + " " + errorCode)
                                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Pressing OK also reports the error to the server through
                                        // saveDeviceError, whose auth type follows the current
                                        // authMode.
                                        saveDeviceError(errorInfo, errorCode);
                                    }
                                })
                                .show();
                    } else {
                        if (pidXml != null) {
                            try {
                                // pidData must be assigned before submitAttendanceData, which
                                // reads the field rather than taking a parameter.
                                pidData = pidXml;
                                submitAttendanceData();
                            } catch (Exception e) {
                                Log.i(TAG, "" + e.getMessage());
                                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            pidData = "";
                            String title = getResources().getString(R.string.app_name);
                            String message = pidData + "Finger print not captured -- " + resultCode;
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new DismissClickListener(dialog, this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
                            dialog.setCancelable(true);
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        }
                    }
                } catch (Exception ex) {
                    try {
                        Log.i(TAG, "" + ex.getMessage());
                        Toast.makeText(this, "Exception" + ex, Toast.LENGTH_LONG).show();
                    } catch (Exception ex1) {
                        String title = getResources().getString(R.string.app_name);
                        String message = Outline.builder("").append(ex1.getMessage()).toString();
                        Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                            dialog.show();
                        }
                    }
                }

                break;
            case 5: // Face RD capture
                // The face RD service returns its XML under the "response" extra, not "PID_DATA";
                // a non-OK result shows only a "Something went wrong" toast, and a null intent
                // falls into the catch.
                if (resultCode == RESULT_OK) {

                    try {

                        String pidXml = data.getStringExtra("response");
                        JSONObject jsonObject = xmlToJson(pidXml);
                        String errorCode = ((JSONObject) ((JSONObject) jsonObject.get("PidData")).get("Resp")).get("errCode").toString();
                        if (!errorCode.equals("0")) {
                            // errInfo is read only on failure; the dialog cannot be cancelled, and
                            // its OK goes to FaceRdErrorOkListener with the error text and code.
                            String errorInfo = ((JSONObject) ((JSONObject) jsonObject.get("PidData")).get("Resp")).get("errInfo").toString();
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new FaceRdErrorOkListener(this, dialog, errorInfo, errorCode));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(this.getResources().getString(R.string.app_name));
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(errorInfo + "  " + errorCode);
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            if (pidXml != null) {
                                try {
                                    // Same order as request code 4: set pidData, then submit.
                                    pidData = pidXml;
                                    submitAttendanceData();
                                } catch (Exception ex) {
                                    Log.i(TAG, "" + ex.getMessage());
                                }
                            } else {
                                pidData = "";
                                String title = getResources().getString(R.string.app_name);
                                String message = pidData + "Finger print not captured -- " + resultCode;
                                Dialog dialog = new Dialog(VolunteerActivity.this);
                                dialog.requestWindowFeature(32);
                                dialog.setContentView(R.layout.custom_alert_dialog);
                                Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                                Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                                btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                                btnOk.setOnClickListener(new DismissClickListener(dialog, this));
                                btnCancel.setVisibility(View.GONE);
                                ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                                ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
                                dialog.setCancelable(true);
                                if (!isFinishing()) {
                                    dialog.show();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        try {

                            Log.i(TAG, "" + ex.getMessage());
                            Toast.makeText(this, "Exception" + ex, Toast.LENGTH_LONG).show();
                        } catch (Exception ex1) {
                            String title = this.getResources().getString(R.string.app_name);
                            String message = Outline.builder("").append(ex1.getMessage()).toString();
                            Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                            if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                                dialog.show();
                            }
                        }
                    }
                } else {
                    try {
                        Toast.makeText(this,
                                "Something went wrong",
                                Toast.LENGTH_SHORT).show();

                    } catch (Exception ex) {
                        String title = getResources().getString(R.string.app_name);
                        String message = Outline.builder("").append(ex.getMessage()).toString();
                        Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                            dialog.show();
                        }
                    }
                }

                break;
            case 9:
                try {
                    // Any result for request code 9 reloads the summary, which resets and recounts
                    // the totals and rebuilds the list.
                    loadAttendanceSummary();
                } catch (Exception ex) {
                    String title = getResources().getString(R.string.app_name);
                    String message = Outline.builder("").append(ex.getMessage()).toString();
                    Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                    Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                    Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                    btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                    btnCancel.setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                    TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                    if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                        dialog.show();
                    }
                }
                break;
            case 20:
                try {
                    // Automatic date and time and automatic time zone must both be on for the flow
                    // to continue to location selection. Otherwise the user is asked again, and
                    // VolunteerOptionClickListener handles the button.
                    if (isAutoDateTimeEnabled(this))
                        selectLocation();
                    else {
                        Dialog dialog = new Dialog(this);
                        dialog.requestWindowFeature(32);
                        dialog.setContentView(R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                        btnOk.setOnClickListener(new VolunteerOptionClickListener(this, dialog, 1));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(this.getResources().getString(R.string.app_name));
                        ((TextView) dialog.findViewById(R.id.tvContent)).setText("Please enable automatic or network provided data & time");
                        dialog.setCancelable(true);
                        dialog.show();
                    }
                } catch (Exception ex) {

                    try {

                        Log.i(TAG, "" + ex.getMessage());
                        Toast.makeText(this, "Exception" + ex, Toast.LENGTH_LONG).show();
                    } catch (Exception ex1) {
                        String title = this.getResources().getString(R.string.app_name);
                        String message = Outline.builder("").append(ex1.getMessage()).toString();
                        Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                        Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                        Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                        btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                        btnCancel.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                            dialog.show();
                        }
                    }
                }
                break;

            case 100: // Camera photo for face recognition

                try {

                    // Nothing happens without RESULT_OK, an intent and an existing photo file, and
                    // no message is shown in that case.
                    if ((resultCode != RESULT_OK) || (data == null) || !photoFile.exists()) {
                        return;
                    }

                    // The processing dialog is shown only while the activity is not finishing.
                    // The two VolunteerResultHandlers receive the outcome of the work set up
                    // below.
                    if (!this.isFinishing()) {
                        this.loadingDialog.setMessage(this.getString(R.string.Processing_image_Please_wait));
                        this.loadingDialog.show();
                    }

                    // Decodes the photo and rotates it according to its EXIF orientation
                    ObservableOnSubscribe<Bitmap> observable =
                            new ObservableOnSubscribe<Bitmap>() {
                                @Override
                                public void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
                                    // A subscription disposed before the work starts, for example
                                    // by onDestroy, skips the decode entirely.
                                    if (emitter.isDisposed()) {
                                        return;
                                    }

                                    try {
                                        File imageFile = photoFile;
                                        Bitmap bitmap;

                                        try {
                                            // decodeFile returns null for an unreadable file;
                                            // rotating null throws and reaches onError, and
                                            // emitting a null bitmap is turned by RxJava 3 into a
                                            // NullPointerException error, so both reach
                                            // VolunteerResultHandler mode 1.
                                            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                                            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                                            int orientation = exif.getAttributeInt(
                                                    ExifInterface.TAG_ORIENTATION,
                                                    ExifInterface.ORIENTATION_UNDEFINED
                                            );

                                            // Only normal, 90, 180 and 270 are handled; mirrored
                                            // orientations and a missing tag keep the decoded
                                            // bitmap as it is.
                                            switch (orientation) {
                                                case ExifInterface.ORIENTATION_NORMAL:
                                                    bitmap = VolunteerActivity.rotateBitmap(bitmap, 0.0F);
                                                    break;
                                                case ExifInterface.ORIENTATION_ROTATE_180:
                                                    bitmap = VolunteerActivity.rotateBitmap(bitmap, 180.0F);
                                                    break;
                                                case ExifInterface.ORIENTATION_ROTATE_90:
                                                    bitmap = VolunteerActivity.rotateBitmap(bitmap, 90.0F);
                                                    break;
                                                case ExifInterface.ORIENTATION_ROTATE_270:
                                                    bitmap = VolunteerActivity.rotateBitmap(bitmap, 270.0F);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (Exception e) {
                                            throw e;
                                        }

                                        // Emits only while still subscribed, so a result finishing
                                        // after onDestroy is dropped.
                                        if (!emitter.isDisposed()) {
                                            emitter.onNext(bitmap);
                                            emitter.onComplete();
                                        }
                                    } catch (Exception e) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(e);
                                        }
                                    }
                                }
                            };

                    // Decoding, rotation and VolunteerBitmapTask run on the io scheduler, and both
                    // result handlers run on the main thread: mode 0 receives the bitmaps and mode
                    // 1 the errors.
                    Disposable disposable = Observable.create(observable)
                            .flatMap(new Function<Bitmap, ObservableSource<Bitmap>>() {
                                @Override
                                public ObservableSource<Bitmap> apply(Bitmap bitmap) throws Throwable {
                                    // Each upright bitmap is passed to VolunteerBitmapTask together
                                    // with this activity.
                                    return Observable.create(new VolunteerBitmapTask(VolunteerActivity.this, bitmap));
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new VolunteerResultHandler(this, 0), new VolunteerResultHandler(this, 1));
                    // Added so that onDestroy can cancel unfinished photo work.
                    disposables.add(disposable);
                }

                catch (Exception ex) {

                    String title = this.getResources().getString(R.string.app_name);
                    String message = Outline.builder("").append(ex.getMessage()).toString();
                    Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
                    Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                    Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                    btnOk.setOnClickListener(Outline.okButtonListener(dialog, btnCancel, dialog, false, this));
                    btnCancel.setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                    TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                    if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                        dialog.show();
                    }

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the first stored GP detail has status "N", back asks about logging out and OK goes
        // to VolunteerOptionClickListener mode 0; otherwise back behaves as usual. The GP detail
        // list must hold at least one entry.
        if (PreferenceStore.getInstance(this).getGpDetails().get(0).getStatus().equalsIgnoreCase("N")) {
            Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
            btnOk.setOnClickListener(new VolunteerOptionClickListener(this, dialog, 0));
            btnCancel.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(this.getResources().getString(R.string.app_name));
            ((TextView) dialog.findViewById(R.id.tvContent)).setText(this.getResources().getString(R.string.logout));
            dialog.setCancelable(true);
            dialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_attendance);

        this.rvEmployeeList = findViewById(R.id.rvEmployeeList);

        this.dateView = findViewById(R.id.tvdate);
        // The pattern uses the default locale and pairs the 24-hour HH with the aa marker, so
        // 14:03:09 shows as "14:03:09 PM".
        currentDateTime = new SimpleDateFormat("dd-MM-yyyy\nHH:mm:ss aa").format(new Date());
        this.dateView.setText(currentDateTime);
        // showSpoofingAppsDialog passes spoofingAppClickListener to SpoofingAppAdapter, so it has to
        // be set here.
        this.spoofingAppClickListener = this;
        this.secretariatNameView = findViewById(R.id.tvsecretariatname);
        this.secretariatCodeView = findViewById(R.id.tvEmpId);
        this.totalEmployeesView = findViewById(R.id.totalNoOfEmployees);
        this.inTimeCountView = findViewById(R.id.inTimeCount);
        this.noonTimeCountView = findViewById(R.id.noonTimeCount);
        this.outTimeCountView = findViewById(R.id.outTimeEmp);
        this.outTimeLabelView = findViewById(R.id.outTimeText);

        this.totalEmpLayout = findViewById(R.id.llTotalEmp);
        this.timeLayout = findViewById(R.id.llTimeLayout);


        // Both dialogs must exist before loadAttendanceSummary below, which shows loadingDialog
        // right away.
        this.loadingDialog = new ProgressDialog(this);
        this.loadingDialog.setMessage(getResources().getString(R.string.please_wait));
        this.loadingDialog.setCancelable(false);
        this.loadingDialog.setCanceledOnTouchOutside(false);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.please_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        new AlertDialog.Builder(this).create();

        // The submission sends this value, so it records when the screen opened, not when
        // attendance was captured.
        this.timeStamp = new SimpleDateFormat("HH:mm:ss").format(new Date());

        // Only the accuracy preference is kept; both reads go through PreferenceStore's prefs
        // field.
        this.accuracyPreference = RestAdapter.decode(PreferenceStore.getInstance(this).prefs.getString("accuracy", ""));
        PreferenceStore.getInstance(this).prefs.getString("distance", "");

        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        this.settingsClient = LocationServices.getSettingsClient(this);
        this.locationCallback = new LocationUpdateCallback(this);
        // Updates every 10 s, no faster than every 5 s, at high accuracy; the same request goes
        // into the settings request that fetchCurrentLocation checks.
        this.locationRequest = new LocationRequest();
        this.locationRequest.setInterval(10000L);
        this.locationRequest.setFastestInterval(5000L);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        if (this.locationRequest != null) {
            locationRequests.add(this.locationRequest);
        }
        this.locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        this.userId = PreferenceStore.getInstance(this).getUserCode();
        // Extras missing from the intent leave these fields null; employee_type in particular must
        // be present, because loadAttendanceSummary compares it.
        this.gpCode = getIntent().getStringExtra("gpCode");


        this.secretariatCode = getIntent().getStringExtra("secretariatCode");
        this.latitude = getIntent().getStringExtra("latitude");
        this.longitude = getIntent().getStringExtra("longitude");
        this.uidNumber = getIntent().getStringExtra("uidNumber");
        this.employeeType = getIntent().getStringExtra("employee_type"); //secretariate, others, volunteer


        this.secretariatName = getIntent().getStringExtra("secretariatName");
        this.sessionId = PreferenceStore.getInstance(this).getSession();

        // GP status "Y" shows the totals and time rows and anything else hides them; a
        // one-employee summary hides them again later.
        if (PreferenceStore.getInstance(this).getGpDetails().get(0).getStatus().equalsIgnoreCase("Y")) {
            this.timeLayout.setVisibility(View.VISIBLE);
            this.totalEmpLayout.setVisibility(View.VISIBLE);

        }
        else {
            this.timeLayout.setVisibility(View.GONE);
            totalEmpLayout.setVisibility(View.GONE);
        }
        // Called only after every field it sends has been read from the intent and preferences.
        this.loadAttendanceSummary();

        // These eight values are appended after the request has gone out; a successful reply
        // clears and refills the list, so it holds eight entries either way.
        this.selectedValues.add(this.userId);
        this.selectedValues.add(this.gpCode);
        this.selectedValues.add(this.secretariatCode);
        this.selectedValues.add(this.latitude);
        this.selectedValues.add(this.longitude);
        this.selectedValues.add(this.uidNumber);
        this.selectedValues.add(this.employeeType);
        this.selectedValues.add(this.secretariatName);
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy, so pending photo work stops and its handlers are not
        // called for a destroyed activity.
        if (this.disposables != null) {
            this.disposables.dispose();
        }
        super.onDestroy();
    }

    public String hashSha256(String data) {
        try {
            // Hashes the string's bytes in the platform charset, UTF-8 on Android, and formats the
            // digest as 64 lowercase hex digits with leading zeros, since a BigInteger built with
            // signum 1 is never negative. A null input throws out of the method.
            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(data.getBytes());
            for (byte b : bytes) {
                this.hashedValue = String.format("%064x", new BigInteger(1, bytes));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.i(TAG, Outline.builder("").append(e.getMessage()).toString());
        }
        return this.hashedValue;
    }

    /**
     * Reports an RD device error to the server: the auth type follows authMode, with BIO, IRIS and
     * FACE by name and anything else "FaceAI Auth", and the error text joins info and code with a
     * dash, so "Timeout" and "7" give "Timeout-7". Without network only a no_internet dialog
     * appears.
     */
    public final void saveDeviceError(String errorInfo, String errorCode) {
        if (isNetworkAvailable()) {
            this.loadingDialog.setMessage(getResources().getString(R.string.please_wait));
            this.loadingDialog.show();

            DeviceErrorRequest deviceErrorRequest = new DeviceErrorRequest();

            deviceErrorRequest.setModule("AttendanceTesting");
            if (this.authMode.equalsIgnoreCase("BIO")) {
                deviceErrorRequest.setAuthType("BIO Auth");
            } else if (this.authMode.equalsIgnoreCase("IRIS")) {
                deviceErrorRequest.setAuthType("IRIS Auth");
            } else if (this.authMode.equalsIgnoreCase("FACE")) {
                deviceErrorRequest.setAuthType("FACE Auth");
            } else {
                deviceErrorRequest.setAuthType("FaceAI Auth");
            }

            deviceErrorRequest.setError(errorInfo + "-" + errorCode);
            deviceErrorRequest.setUserId(this.userId);
            deviceErrorRequest.setDeviceId(this.deviceId);
            deviceErrorRequest.setModel(Build.MODEL);

            String deviceSerial = "";
            // The device serial needs READ_PHONE_STATE: below API level O it is the telephony
            // device ID, from O on the ANDROID_ID, and without the permission an empty string is
            // sent.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    deviceSerial = telephonyManager.getDeviceId();
                } else {
                    deviceSerial = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }

            deviceErrorRequest.setDeviceSerial(deviceSerial);

            RestAdapter.getService().saveDeviceError(deviceErrorRequest).enqueue(new Callback<DeviceErrorResponse>() {
                @Override
                public void onResponse(Call<DeviceErrorResponse> call, Response<DeviceErrorResponse> response) {
                    try {
                        VolunteerActivity.this.loadingDialog.dismiss();
                        // The server's message is shown whether or not the status is 200.
                        if ((response.body() == null) || !(response.body().getStatusCode().equalsIgnoreCase("200"))) {
                            String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                            // A null body makes getMessage throw, and the catch below turns that
                            // into the something_went_wrong dialog.
                            String message = response.body().getMessage();
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new DismissClickListener(dialog, VolunteerActivity.this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
                            dialog.setCancelable(true);
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        } else {

                            String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                            String message = response.body().getMessage();
                            Dialog dialog = new Dialog(VolunteerActivity.this);
                            dialog.requestWindowFeature(32);
                            dialog.setContentView(R.layout.custom_alert_dialog);
                            Button btnOk = (Button) dialog.findViewById(R.id.positiveButton);
                            Button btnCancel = (Button) dialog.findViewById(R.id.negativeButton);
                            btnCancel.setOnClickListener(new DialogDismissListener(dialog, 2));
                            btnOk.setOnClickListener(new DismissClickListener(dialog, VolunteerActivity.this));
                            btnCancel.setVisibility(View.GONE);
                            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                            ((TextView) dialog.findViewById(R.id.tvContent)).setText(message);
                            dialog.setCancelable(true);
                            if (!isFinishing()) {
                                dialog.show();
                            }
                        }
                    } catch (Exception ex) {
                        Outline.logException(ex, Outline.builder(""), TAG);
                        VolunteerActivity.this.loadingDialog.dismiss();
                        String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                        String message = VolunteerActivity.this.getResources().getString(R.string.something_went_wrong);
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DeviceErrorResponse> call, Throwable th) {
                    VolunteerActivity.this.loadingDialog.dismiss();
                    // Failure handling matches submitAttendanceData's: time_out for time-outs,
                    // otherwise "reason" with the throwable text and a Please Retry toast.
                    if (th instanceof SocketTimeoutException) {
                        String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                        String message = VolunteerActivity.this.getResources().getString(R.string.time_out);
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                    } else {
                        String title = VolunteerActivity.this.getResources().getString(R.string.app_name);
                        String message = Outline.builder("reason").append(th.toString()).toString();
                        Dialog dialog = Outline.newDialog(VolunteerActivity.this, 32, R.layout.custom_alert_dialog);
                        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
                        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
                        positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, VolunteerActivity.this));
                        negativeButton.setVisibility(View.GONE);
                        ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
                        TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
                        if (!Outline.setDialogText(tvContent, message, dialog, true, VolunteerActivity.this)) {
                            dialog.show();
                        }
                        Toast.makeText(VolunteerActivity.this, "Please Retry", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            String title = getResources().getString(R.string.app_name);
            String message = getResources().getString(R.string.no_internet);
            Dialog dialog = Outline.newDialog(this, 32, R.layout.custom_alert_dialog);
            Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
            Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
            positiveButton.setOnClickListener(Outline.okButtonListener(dialog, negativeButton, dialog, false, this));
            negativeButton.setVisibility(View.GONE);
            ((TextView) dialog.findViewById(R.id.tvTitle)).setText(title);
            TextView tvContent = (TextView) dialog.findViewById(R.id.tvContent);
            if (!Outline.setDialogText(tvContent, message, dialog, true, this)) {
                dialog.show();
            }
        }
    }
}
