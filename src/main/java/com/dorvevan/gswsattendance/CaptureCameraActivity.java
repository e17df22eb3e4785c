/*
 * Lets a user photograph themselves with the device camera, record a GPS fix, and submit both with
 * their user and secretariat codes as an attendance request. The capture button checks free
 * storage, creates a temporary file and launches the camera with request code 50. onActivityResult
 * then rotates the photo by its EXIF tag, scales it to 600 by 840, and stores it as Base64 in
 * encodedImage. The location button checks the fine-location permission through Dexter, and
 * updateLocation accepts a fix into latitude and longitude once its accuracy beats the stored
 * threshold. The submit button sends the request only after encodedImage, latitude and longitude
 * all hold usable values.
 */
package com.dorvevan.gswsattendance;

import Interface.RestAdapter;

import api.ApiService;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.PreferenceStore;
import app.location.UpdatesRemovedListener;
import app.listeners.CaptureLocationCallback;
import app.listeners.CapturePermissionListener;
import app.listeners.DismissDialogListener;
import app.listeners.CaptureResponseCallback;
import app.listeners.MemoryCardSettingsListener;
import app.listeners.NoOpDialogListener;

import com.dorvevan.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.karumi.dexter.Dexter;

import base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import model.AttendanceRequest;

public class CaptureCameraActivity extends BaseActivity {
    private static final String TAG = "CaptureCameraActivity";

    public ImageView capturedImage;
    public String imageFileName;
    public File imageFile;
    public Uri imageUri;
    public Button captureImageButton, submitButton, captureLatLngButton;
    /**
     * Starts empty so that submit treats the photo as missing until onActivityResult fills it with
     * the Base64 JPEG.
     */
    public String encodedImage = "";

    public String userName, userCode, gpName, gpCode, secretariatCode, secretariatName;
    public ProgressDialog progressDialog;
    public FusedLocationProviderClient fusedLocationClient;
    public SettingsClient settingsClient;
    public LocationRequest locationRequest;
    public LocationSettingsRequest locationSettingsRequest;
    /**
     * updateLocation reads this fix and does nothing while it is null.
     */
    public Location currentLocation;

    /**
     * Both stay null until updateLocation accepts a fix; the string "0.0" in either is treated as
     * a fix that was not captured.
     */
    public String longitude, latitude;
    public CaptureLocationCallback locationListener;

    /**
     * Holds the hex SHA-256 digest computed in the submit handler and sent as the request's
     * version hash.
     */
    public String hashValue;

    /*ALERT DIALOG*/

    public static void showAlert(Context context, String title, String body) {
        // The Ok button has an empty handler, so pressing it only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setPositiveButton("Ok", (DialogInterface dialog, int which) -> {
        });
        builder.show();
    }

    @SuppressLint("MissingPermission")
    public static void updateLocation(CaptureCameraActivity activity) {
        if (activity.currentLocation != null) {
            activity.progressDialog.dismiss();
            int accuracy = ZERO + Math.round(activity.currentLocation.getAccuracy());
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setMessage(activity.getString(R.string.please_wait_accuracy_is) + " "
                    + accuracy + " " + activity.getString(R.string.meters));
            activity.progressDialog.show();

            // The preference value is passed through RestAdapter.decode before it is parsed, so it
            // must decode to an integer string.
            int threshold = Integer.parseInt(RestAdapter.decode(PreferenceStore.getInstance(activity).prefs.getString("accuracy", "")));
            if (accuracy < threshold) {
                activity.latitude = String.valueOf(activity.currentLocation.getLatitude());
                activity.longitude = String.valueOf(activity.currentLocation.getLongitude());

                // Stopping updates here means locationListener receives no further fixes that
                // could replace the accepted coordinates.
                activity.fusedLocationClient.removeLocationUpdates(activity.locationListener).addOnCompleteListener(activity, new UpdatesRemovedListener());

                activity.progressDialog.dismiss();
                if (activity.latitude != null && activity.longitude != null) {
                    // Zero latitude or longitude is treated as a failed fix; the button colour,
                    // coordinate labels and submit button change only for a nonzero pair.
                    if (!activity.latitude.equalsIgnoreCase("0.0") && !activity.longitude.equalsIgnoreCase("0.0")) {
                        activity.captureLatLngButton.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
                        ((TextView) activity.findViewById(R.id.latt)).setText(activity.latitude);
                        ((TextView) activity.findViewById(R.id.longg)).setText(activity.longitude);
                        activity.findViewById(R.id.latlong).setVisibility(View.VISIBLE);
                        activity.submitButton.setVisibility(View.VISIBLE);
                    } else {
                        showAlert(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.capturenotCaptured));
                        activity.findViewById(R.id.latlong).setVisibility(View.GONE);
                    }
                } else {
                    showAlert(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.captureGps));
                    activity.findViewById(R.id.latlong).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Used as the bitmap origin offset and as the EXIF default; adding it to a value leaves the
     * value unchanged.
     */
    public static final int ZERO = 0;

    /**
     * Returns a new filtered bitmap; a quarter turn swaps the dimensions, so 3000 by 4000 becomes
     * 4000 by 3000.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 50:
                    // Code 50 matches the capture launch, and the camera writes into imageFile
                    // because the same file's URI was passed as EXTRA_OUTPUT.
                    if (resultCode == Activity.RESULT_OK && imageFile.exists()) {
                        Bitmap photo = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        final ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                        // A missing tag yields ZERO, which matches no case below, so the photo is
                        // left unrotated, as it is for a normal orientation.
                        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ZERO);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                photo = rotateBitmap(photo, 90.0f);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                photo = rotateBitmap(photo, 180.0f);
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                photo = rotateBitmap(photo, 270.0f);
                                break;
                        }
                        // Width and height are scaled independently, so the aspect ratio is not
                        // kept: a 3000 by 4000 photo scales by 0.2 and 0.21 to about 600 by 840.
                        float newWidth = 600;
                        float newHeight = 840;
                        int width = photo.getWidth();
                        int height = photo.getHeight();
                        float scaleWidth = newWidth / width;
                        float scaleHeight = newHeight / height;
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap resizedBitmap = Bitmap.createBitmap(photo, ZERO, ZERO, width, height, matrix, false);
                        Calendar.getInstance();
                        new SimpleDateFormat("dd-MM-yyy");
                        // With the 600 by 840 target the width is below the height, so scaled
                        // photos take this branch and get encoded.
                        if (resizedBitmap.getWidth() < resizedBitmap.getHeight()) {
                            Canvas canvas = new Canvas(resizedBitmap);
                            canvas.drawBitmap(resizedBitmap, 0, 0, null);
                            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            paint.getTypeface();
                            paint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
                            paint.setARGB(255, 255, 255, 255);
                            Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

                            Paint textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                            textPaint.setARGB(255, 255, 0, 0);
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            int textSize = 15;
                            int textSizeTemp = 15;
                            textPaint.setTextSize(textSizeTemp);
                            textPaint.setTextSize(textSize);
                            canvas.translate(resizedBitmap.getHeight() / 100.5f - 2, resizedBitmap.getHeight());
                            canvas.rotate(-90);
                            // BitmapDrawable.getBitmap returns the bitmap it wraps, so the scaled
                            // and rotated photo is what gets compressed.
                            Bitmap newBitmap = new BitmapDrawable(getResources(), resizedBitmap).getBitmap();
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // JPEG quality 100 keeps the most detail. Base64.DEFAULT inserts line
                            // breaks, and decoding with the same flag accepts them.
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] jpegBytes = stream.toByteArray();
                            encodedImage = Base64.encodeToString(jpegBytes, Base64.DEFAULT);

                            if (encodedImage != null) {
                                capturedImage.setVisibility(View.VISIBLE);
                                // The preview is decoded back from the Base64 text, so it shows
                                // exactly the data that submit will send.
                                capturedImage.setImageBitmap(decodeBase64Image(encodedImage));
                            }
                        }
                    }
                    break;
                default:
                    Toast.makeText(this, "Photo Capture", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(R.string.app_name);
            builder.setMessage("" + e.getMessage());
            builder.setNegativeButton(getString(R.string.ok), new DismissDialogListener());
            builder.show();
        }
        // The superclass still receives every result, whether or not the handling above failed.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null on any decoding failure after logging it; a null passed to setImageBitmap
     * clears the view.
     */
    private Bitmap decodeBase64Image(String encodedImage) {
        try {
            byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
        }
        return null;
    }

    @Override
    public final void onBackPressed() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder
                (CaptureCameraActivity.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.logout);
        builder.setPositiveButton("Ok", (DialogInterface dialog, int which)->{
            Intent intent = new Intent(CaptureCameraActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        builder.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_camera);

        // The user identity comes from stored preferences, while the gram panchayat and
        // secretariat values come from the launching intent's extras.
        userName = PreferenceStore.getInstance(this).getUserName();
        userCode = PreferenceStore.getInstance(this).getUserCode();
        gpName = getIntent().getStringExtra("gpName");
        gpCode = getIntent().getStringExtra("gpCode");
        secretariatCode = getIntent().getStringExtra("secretariatCode");
        secretariatName = getIntent().getStringExtra("secretariatName");
        getIntent().getStringExtra("captured_latitude");
        getIntent().getStringExtra("captured_longitude");

        // One non-cancelable dialog is shared by the location flow and submission, so each flow
        // must dismiss it itself.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        capturedImage = findViewById(R.id.img_camera);
        captureImageButton = findViewById(R.id.captureimg);
        submitButton = findViewById(R.id.submit);
        captureLatLngButton = findViewById(R.id.capturelatlng);
        findViewById(R.id.tvlatitude);
        findViewById(R.id.tvlongitude);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationListener = new CaptureLocationCallback(this);
        // Asks for high-accuracy fixes every 10 seconds, accepting them as often as every 5
        // seconds; the settings request is built from this single request.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        ArrayList<LocationRequest> requests = new ArrayList<>();
        if (locationRequest != null) {
            requests.add(locationRequest);
        }

        locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();

        captureImageButton.setOnClickListener(view -> {
            imageFileName = "";
            DateFormat.getDateTimeInstance().format(new Date());
            imageFileName = "GSWSAttendance.jpg";

            // Unmounted external storage shows the same not-enough-space message as a full card,
            // but with a button that does nothing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // free space is measured in megabytes
                final Long requiredMegabytes = 5L;
                Long megabytesAvailable = 0L;
                if (Environment.getExternalStorageDirectory() != null
                        && Environment.getExternalStorageDirectory().getPath() != null) {
                    StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    long numAvailableBlocks = statFs.getAvailableBlocksLong();
                    long numBlockSize = statFs.getBlockSizeLong();
                    // Integer division floors the result: 2,560 free blocks of 4,096 bytes make
                    // 10,485,760 bytes, which is 10 MB. Capture proceeds only when more than 5 MB
                    // are free.
                    megabytesAvailable = numBlockSize * numAvailableBlocks / ( 1024 * 1024);
                }
                if (requiredMegabytes >= megabytesAvailable) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false)
                            .setMessage(getString(R.string.not_enogh_space))
                            .setNegativeButton(getString(R.string.ok), new MemoryCardSettingsListener(CaptureCameraActivity.this))
                            .show();
                } else {
                    // This DCIM path remains only if createTempFile throws; otherwise the photo
                    // goes to a temp file in the app's own Pictures directory, named like
                    // JPEG_143005_ plus digits and the suffix.
                    imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) , imageFileName);
                    String timeStamp = new SimpleDateFormat("HHmmss").format(new Date());
                    String tempFilePrefix = "JPEG_" + timeStamp + "_";
                    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    try {
                        imageFile = File.createTempFile(tempFilePrefix, "jpg", storageDir);
                    } catch (IOException e) {
                    }
                    if (!imageFile.exists()) {
                        try {
                            imageFile.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    // The camera app receives a content URI rather than a file path; the authority
                    // string has to match the FileProvider declared for the app.
                    imageUri = FileProvider.getUriForFile(this, "com.dorvevan.provider", imageFile);
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The result arrives in onActivityResult under this same code, 50.
                    this.startActivityForResult(captureIntent, 50);
                }

            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false)
                        .setMessage(getString(R.string.not_enogh_space))
                        .setNegativeButton(getString(R.string.ok), new NoOpDialogListener())
                        .show();
            }
        });

        // Dexter checks or requests fine location; CapturePermissionListener decides what follows
        // from the outcome.
        captureLatLngButton.setOnClickListener(view -> {
            Dexter.withActivity(this)
                    .withPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION
                    ).withListener(new CapturePermissionListener(this))
                    .check();
        });

        // Checks run in a fixed order: photo present, then coordinates set, then coordinates
        // nonzero, then network connected. Only the first failing check is reported.
        submitButton.setOnClickListener(view -> {
            if (encodedImage.equalsIgnoreCase("") || encodedImage == null) {
                showAlert(this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.secretariatPhoto));
            } else {
                if (latitude == null || longitude == null) {
                    showAlert(this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.captureGps));
                } else {
                    if (latitude.equalsIgnoreCase("0.0") || longitude.equalsIgnoreCase("0.0")) {
                        showAlert(this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.capturenotCaptured));
                    } else {
                        progressDialog.show();
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        boolean isConnected = networkInfo != null && networkInfo.isConnected();
                        if (isConnected) {
                            progressDialog.show();
                            AttendanceRequest submitAttendanceRequest = new AttendanceRequest();
                            submitAttendanceRequest.setUserName(userName);
                            String version = "2.2.1";
                            try {
                                // %064x of a positive BigInteger gives 64 lowercase hex digits,
                                // zero-padded, for the 32-byte digest of the version string.
                                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                byte[] hash = digest.digest(version.getBytes());
                                for (int i = 0; i < hash.length; i++) {
                                    hashValue = String.format("%064x", new BigInteger(1, hash));
                                }
                            } catch (NoSuchAlgorithmException e) {
                                Log.i(TAG, "" + e.getMessage());
                            }
                            submitAttendanceRequest.setVersionHash(hashValue);
                            submitAttendanceRequest.setSecretariatCode(secretariatCode);
                            submitAttendanceRequest.setGpCode(gpCode);
                            submitAttendanceRequest.setLatitude(latitude);
                            submitAttendanceRequest.setLongitude(longitude);
                            submitAttendanceRequest.setUserCode(userCode);
                            submitAttendanceRequest.setImage(encodedImage);
                            submitAttendanceRequest.setDefaults();
                            ApiService service = RestAdapter.getService();
                            // The call runs asynchronously and the progress dialog stays up here;
                            // CaptureResponseCallback receives the response or failure.
                            service.submitAttendance(submitAttendanceRequest)
                                    .enqueue(new CaptureResponseCallback(this));
                        } else {
                            // The dialog was shown at the start of this branch, so it is dismissed
                            // before the offline message appears.
                            progressDialog.dismiss();
                            showAlert(this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.no_internet));
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1222 && (grantResults.length > 0)) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    int accessFineLocation = grantResults[i];
                }
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    int accessCoarseLocation = grantResults[i];
                }
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    int camera = grantResults[i];
                }
            }
        }
    }
}
