/*
 * Captures three face photos, turns each into a face embedding and submits a face registration
 * request for an employee. A photo returned to onActivityResult is decoded and turned upright by
 * its EXIF orientation on an io thread. It is then handed to FaceBitmapTask, and the results reach
 * CaptureResultHandler on the main thread. cropToFace runs a detector model on a 640x640 copy,
 * cuts the first detected box from the full-size photo and scales it to 160x160. processFaceImage
 * feeds that crop to a recognizer model and stores the embedding in the slot chosen by
 * captureStage. The second and third embeddings are compared against the first, so the first slot
 * has to be filled before either of the others.
 */
package com.dorvevan.gswsattendance;

import Interface.RestAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.location.LocationRequest;
import com.dorvevan.R;
import com.dorvevan.util.CustomException;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import app.listeners.CaptureResultHandler;
import app.listeners.DialogClickHandler;
import app.listeners.DialogDismissListener;
import app.listeners.DismissClickListener;
import app.listeners.FaceBitmapTask;
import app.listeners.FaceSlotClickListener;
import app.listeners.FaceRegisterCallback;
import app.listeners.FaceRegisterLocationCallback;

import app.vision.FaceDetector;
import app.vision.FaceRecognizer;

import models.FaceRegisterRequest;

import app.core.EuclideanDistance;
import app.core.PreferenceStore;

import base.BaseActivity;

import api.ApiService;
import app.dialogs.AlertDialogs;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import com.google.gson.Gson;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.operators.observable.ObservableCreate;
import io.reactivex.rxjava3.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class FaceRegisterActivity extends BaseActivity {
    /**
     * Photo file read in onActivityResult; if it is null when a matching result arrives, exists()
     * throws and the catch there shows the retry dialog.
     */
    public File imageFile;
    public String statusText = "";
    /**
     * Compared case-insensitively with "first" and "second"; any other non-null value is treated
     * as the third slot.
     */
    public String captureStage;
    public Bitmap firstBitmap = null;
    public Bitmap secondBitmap = null;
    public Bitmap thirdBitmap = null;
    public boolean isCaptureEnabled = true;

    /**
     * Copied into firstImageId and secondImageId at submit time; both are blanked when the third
     * photo fails to match the first.
     */
    public String firstImageSource;
    public String secondImageSource;
    public String firstImageId;
    public String secondImageId;
    public Button submitButton;

    /**
     * Filled from lastLocation only in showEyeContactDialog; until a location is known they stay
     * null.
     */
    public String latitude;
    public String longitude;
    public String locationAccuracy;

    public CardView cardView1;
    public CardView cardView2;
    public CardView cardView3;

    public TextView cameraLabel1;
    public TextView cameraLabel2;
    public TextView cameraLabel3;

    public FusedLocationProviderClient fusedLocationClient;
    public SettingsClient settingsClient;

    public ProgressDialog progressDialog;
    public String pendingValue = "";
    public LocationRequest locationRequest;
    public LocationSettingsRequest locationSettingsRequest;
    public FaceRegisterLocationCallback locationCallback;
    public Location lastLocation;
    /**
     * Sent with the registration request; extraField2 and extraField3 are cleared when their photo
     * is rejected as a mismatch.
     */
    public String extraField1 = "";
    public String extraField2 = "";
    public String extraField3 = "";
    public String employeeType = "";
    public String employeeUid = "";
    public String employeeDesignation = "";
    /**
     * Embeddings from the recognizer, one per slot; saveRegistrationTime persists all three.
     */
    public float[] firstFaceEmbedding;
    public float[] secondFaceEmbedding;
    public float[] thirdFaceEmbedding;
    public ImageView captureImageView1;
    public ImageView captureImageView2;
    public ImageView captureImageView3;
    public ImageView noteIcon;
    /**
     * Side length of the recognizer input and of every crop returned by cropToFace.
     */
    public final int faceInputSize = 160;
    /**
     * Side length of the square image given to the detector model.
     */
    public final int detectorInputSize = 640;
    /**
     * Holds the capture pipeline observers so onDestroy can dispose any still running.
     */
    public final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Finds the views, starts submit disabled and greyed, prepares the shared progress dialog and
     * the location request, reads the employee extras and wires the submit button and the three
     * photo cards.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_register);

        captureImageView1 = findViewById(R.id.captureImage1);
        captureImageView2 = findViewById(R.id.captureImage2);
        captureImageView3 = findViewById(R.id.captureImage3);

        cardView1 = findViewById(R.id.cardImage1);
        cardView2 = findViewById(R.id.cardImage2);
        cardView3 = findViewById(R.id.cardImage3);

        cameraLabel1 = findViewById(R.id.tvCameraImage1);
        cameraLabel2 = findViewById(R.id.tvCameraImage2);
        cameraLabel3 = findViewById(R.id.tvCameraImage3);


        noteIcon = findViewById(R.id.note_icon);

        findViewById(R.id.third_note);
        findViewById(R.id.first_note);
        findViewById(R.id.second_note);


        submitButton = findViewById(R.id.submit);
        // processFaceImage applies this same disabled look again when it rejects a photo.
        submitButton.setEnabled(false);
        submitButton.setBackgroundColor(getResources().getColor(R.color.voilet_light));
        submitButton.setTextColor(getResources().getColor(R.color.light_black));

        // One dialog serves both submit and photo processing; onActivityResult swaps its message
        // to the processing text. It cannot be cancelled, so the user cannot dismiss it while work
        // is under way.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new AlertDialog.Builder(this).create();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationCallback = new FaceRegisterLocationCallback(this);

        // High-accuracy updates requested every 10 s, and never more often than every 5 s.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        if (locationRequest != null) {
            requests.add(locationRequest);
        }
        // Settings request built from that single location request, for use with settingsClient.
        locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).build();

        getIntent().getStringExtra("employeeId");
        // getStringExtra returns null when an extra is absent, so these fields can replace their
        // "" defaults with null.
        employeeType = getIntent().getStringExtra("employeeType");
        employeeUid = getIntent().getStringExtra("employeeUid");
        employeeDesignation = getIntent().getStringExtra("employeeDesignation");

        // The cast needs the icon background to be an AnimationDrawable; any other drawable makes
        // onCreate throw ClassCastException.
        final AnimationDrawable noteAnimationDrawable = (AnimationDrawable) noteIcon.getBackground();
        noteAnimationDrawable.start();


        // Submit checks connectivity and then sends the registration request asynchronously; both
        // failure paths end in the same custom alert layout.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Copied at click time, so a third-photo mismatch that blanked the sources sends
                // empty IDs.
                firstImageId = firstImageSource;
                secondImageId = secondImageSource;

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A null active network is treated as offline.
                boolean isConnected = activeNetworkInfo == null ? false : activeNetworkInfo.isConnected();

                if (isConnected == true) {

                    try {
                        // Shown before the request is built; the catch below dismisses it again if
                        // building or sending fails.
                        progressDialog.show();
                        FaceRegisterRequest registerRequest = new FaceRegisterRequest();
                        registerRequest.setSubLoginId(PreferenceStore.getInstance(FaceRegisterActivity.this).getSubLoginId());
                        registerRequest.setUserName(PreferenceStore.getInstance(FaceRegisterActivity.this).getUserName());
                        // Reads the first GP entry; an empty list throws here and ends in the
                        // please_retry dialog.
                        registerRequest.setGpId(PreferenceStore.getInstance(FaceRegisterActivity.this).getGpDetails().get(0).getGpCode());
                        registerRequest.setEmployeeType(employeeType);
                        registerRequest.setEmployeeId(PreferenceStore.getInstance(FaceRegisterActivity.this).getEmployeeId());
                        registerRequest.setGpName(PreferenceStore.getInstance(FaceRegisterActivity.this).getGpDetails().get(0).getGpName());
                        registerRequest.setFirstImageId(firstImageId);
                        registerRequest.setSecondImageId(secondImageId);
                        registerRequest.setEmployeeUid(employeeUid);
                        // HH gives hours 0-23 and aa still appends the AM/PM marker, so two in the
                        // afternoon prints as 14 followed by PM. The default locale is used.
                        String timeStamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss aa").format(new Date());
                        registerRequest.setDateTime(timeStamp);
                        registerRequest.setExtraField1(extraField1);
                        registerRequest.setExtraField2(extraField2);
                        registerRequest.setExtraField3(extraField3);
                        registerRequest.setDefaults();
                        Gson gson = new Gson();
                        ApiService apiService = RestAdapter.getService();
                        // enqueue returns at once; the response goes to FaceRegisterCallback along
                        // with this activity and the Gson instance.
                        apiService.registerFace(registerRequest).enqueue(new FaceRegisterCallback(FaceRegisterActivity.this, gson));
                    }
                    catch (Exception ex)
                    {
                        // Only exceptions raised while building or enqueueing the request land
                        // here, not failures of the call itself.
                        Log.i("Constraints", "" + ex.getMessage());
                        progressDialog.dismiss();
                        String message = getResources().getString(R.string.please_retry);
                        Dialog alertDialog = new Dialog(FaceRegisterActivity.this);
                        alertDialog.requestWindowFeature(32);
                        alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                        ((TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8,
                                alertDialog.findViewById(R.id.yes), R.id.content_alert)).setText(message);
                        alertDialog.setCancelable(false);
                        // Showing a dialog on a finishing activity is skipped.
                        if (!isFinishing()) {
                            alertDialog.show();
                        }
                    }
                } else {
                    String message = getResources().getString(R.string.no_internet);
                    Dialog alertDialog = new Dialog(FaceRegisterActivity.this);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    ((TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8,
                            alertDialog.findViewById(R.id.yes), R.id.content_alert)).setText(message);
                    alertDialog.setCancelable(false);
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            }
        });

        // Each card gets the same listener type with its slot index 0, 1 or 2.
        cardView1.setOnClickListener(new FaceSlotClickListener(this, 0));
        cardView2.setOnClickListener(new FaceSlotClickListener(this, 1));
        cardView3.setOnClickListener(new FaceSlotClickListener(this, 2));
    }

    /**
     * Turns a face crop into an embedding for the current captureStage. Any exception, including a
     * null captureStage, goes to the caller.
     */
    public final void processFaceImage(Bitmap cropped) {

        try
        {
            final int inputSize = faceInputSize;

            // A fresh recognizer is created on each call and closed once the embedding is read.
            FaceRecognizer recognizer = FaceRecognizer.create(getApplicationContext());
            TensorBuffer tensorImage = TensorBuffer.createFixedSize(new int[]{1, inputSize, inputSize, 3}, org.tensorflow.lite.DataType.FLOAT32);

            // 4 bytes per float times 160x160x3 is 307200 bytes, the size of the [1,160,160,3]
            // FLOAT32 tensor.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * inputSize * inputSize * 3);
            // Native byte order is used for the floats written into the direct buffer.
            byteBuffer.order(ByteOrder.nativeOrder());
            int[] pixels = new int[inputSize * inputSize];
            // cropped must be exactly 160x160, as cropToFace returns. A larger bitmap overruns the
            // 25600-entry pixels array, so getPixels throws, leaving no embedding for this
            // stage.
            cropped.getPixels(pixels, 0, cropped.getWidth(), 0, 0, cropped.getWidth(), cropped.getHeight());
            int pixel = 0;

            // RGB channels scaled to 0..1
            for (int i = 0; i < inputSize; ++i) {
                for (int j = 0; j < inputSize; ++j) {
                    // The alpha byte is dropped. For 0xFF8040, red 255 becomes 1.0, green 128
                    // about 0.502 and blue 64 about 0.251.
                    final int val = pixels[pixel++];
                    byteBuffer.putFloat((((val >> 16) & 0xFF)) * (1.f / 255));
                    byteBuffer.putFloat((((val >> 8) & 0xFF)) * (1.f / 255));
                    byteBuffer.putFloat(((val & 0xFF)) * (1.f / 255));
                }
            }

            tensorImage.loadBuffer(byteBuffer);
            FaceRecognizer.EmbeddingOutput outputs = recognizer.recognize(tensorImage);
            float[] embeddings = outputs.embedding.getFloatArray();
            recognizer.close();

            // A null captureStage throws here and leaves through the catch below.
            if (captureStage.equalsIgnoreCase("first")) {
                firstFaceEmbedding = embeddings;
            }
            else if (captureStage.equalsIgnoreCase("second")) {
                secondFaceEmbedding = embeddings;

                // A distance above 0.75 rejects the second photo, while exactly 0.75 is accepted.
                if (EuclideanDistance.distance(firstFaceEmbedding, secondFaceEmbedding) > 0.75) {
                    String message = getString(R.string.first_second_images_not_matched);
                    Dialog alertDialog = new Dialog(this);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    alertDialog.findViewById(R.id.yes)
                            .setOnClickListener(new DialogDismissListener(alertDialog, 8));
                    ((TextView) alertDialog.findViewById(R.id.content_alert)).setText(message);
                    alertDialog.setCancelable(false);
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                    // The slot is reset to the placeholder so it must be retaken;
                    // secondFaceEmbedding keeps the rejected value until that happens.
                    captureImageView2.setImageDrawable(getDrawable(R.drawable.user));
                    cameraLabel2.setText("Retake Image");
                    secondBitmap = null;
                    extraField2 = "";
                    // CaptureResultHandler may already have enabled submit for this slot.
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.voilet_light));
                    submitButton.setTextColor(getResources().getColor(R.color.light_black));
                }
            }
            else {
                // Reached for any stage other than first or second.
                thirdFaceEmbedding = embeddings;
                // The third photo is compared only with the first, never with the second.
                double distance = EuclideanDistance.distance(firstFaceEmbedding, thirdFaceEmbedding);

                if (distance > 0.75) {
                    String message = getString(R.string.first_third_images_not_matched);
                    Dialog alertDialog = new Dialog(this);
                    alertDialog.requestWindowFeature(32);
                    alertDialog.setContentView(R.layout.custom_alert_dialog_new);
                    alertDialog.findViewById(R.id.yes)
                            .setOnClickListener(new DialogDismissListener(alertDialog, 8));
                    ((TextView) alertDialog.findViewById(R.id.content_alert)).setText(message);
                    alertDialog.setCancelable(false);
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                    captureImageView3.setImageDrawable(getDrawable(R.drawable.user));
                    cameraLabel3.setText("Retake Image");
                    thirdBitmap = null;
                    extraField3 = "";
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(getResources().getColor(R.color.voilet_light));
                    submitButton.setTextColor(getResources().getColor(R.color.light_black));
                    // Both sources are blanked as well, so the first two images also count as
                    // unset after this.
                    firstImageSource = "";
                    secondImageSource = "";
                }
            }
        }
        catch (Exception ex)
        {
            // The original exception is kept as the cause.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. A 3000x4000 photo scaled to
     * 640x640 uses factors of about 0.213 and 0.16. No filtering is applied.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) wantedWidth / width, (float) wantedHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Rotates about the origin with filtering; createBitmap sizes the result to the rotated
     * bounds, so 90 or 270 degrees swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Finds a face with the detector and returns the first detected box cut from the full-size
     * image, resized to faceInputSize square. Exceptions are rethrown unchanged.
     */
    public static Bitmap cropToFace(FaceRegisterActivity context, Bitmap image) throws IOException, CustomException {
        // n is the number of boxes read, h the values per box and w the colour channels per pixel.
        int n = 10;
        int h = 4, w = 3;
        int inputSize = context.detectorInputSize;

        // The detector sees this square copy. The box values are later multiplied by the original
        // width and height, so they are used as fractions of the image, and that lets a box found
        // on the stretched copy land on the full-size photo.
        Bitmap scaled = scaleBitmap(image, inputSize, inputSize);

        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();

        Bitmap preview = null;
        // Model input shape
        int[] inputShape = new int[]{1, inputSize, inputSize, w};

        try{

            FaceDetector faceDetectorModel = FaceDetector.create(context.getApplicationContext());

            TensorBuffer inputBuffer = TensorBuffer.createFixedSize(inputShape, org.tensorflow.lite.DataType.FLOAT32);

            // 4 bytes times 640x640x3 is 4915200 bytes, matching inputShape as FLOAT32.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * inputSize * inputSize * w);
            byteBuffer.order(ByteOrder.nativeOrder());

            int[] pixels = new int[inputSize * inputSize];
            scaled.getPixels(pixels, 0, scaled.getWidth(), 0, 0, scaled.getWidth(), scaled.getHeight());

            // RGB channels scaled to -1..1
            int pixel = 0;
            for (int i = 0; i < inputSize; ++i) {
                for (int j = 0; j < inputSize; ++j) {
                    final int val = pixels[ pixel++ ];
                    // Pixel values map as 0 to -1.0, 255 to 1.0 and 128 to about 0.0039.
                    byteBuffer.putFloat((((val >> 16) & 0xFF) - 127.5f) * (1.0f / 127.5f));
                    byteBuffer.putFloat((((val >> 8) & 0xFF) - 127.5f) * (1.0f / 127.5f));
                    byteBuffer.putFloat(((val & 0xFF) - 127.5f) * (1.0f / 127.5f));
                }
            }

            inputBuffer.loadBuffer(byteBuffer);

            FaceDetector.DetectionOutputs outputs = faceDetectorModel.detect(inputBuffer);
            faceDetectorModel.close();

            TensorBuffer outputScores = outputs.scores;
            TensorBuffer outputLocations = outputs.locations;

            ArrayList<ArrayList<Float>> locations = new ArrayList<>();

            // Group the second output into boxes of four values
            int k = 0;

            // Only the first n * h = 40 floats of outputLocations are read, as ten boxes of four.
            // The array must hold at least that many, or indexing throws. Only locations.get(0) is
            // used after this.
            for(int i = 0; i < n; i++) {
                ArrayList<Float> list = new ArrayList<>();
                for(int j = k; j < k + h; j++) {
                    list.add(outputLocations.getFloatArray()[j]);
                }
                locations.add(list);
                k += h;
            }

            for(int i = 0; i < outputScores.getFloatArray().length; i++) {
                float score = outputScores.getFloatArray()[i];
            }

            // Box values of the first detection: top, left, bottom, right
            Rect box = new Rect(
                    (int) Math.max(1, locations.get(0).get(1) * originalWidth),
                    (int) Math.max(1, locations.get(0).get(0) * originalHeight),
                    (int) Math.min(originalWidth, locations.get(0).get(3) * originalWidth),
                    (int) Math.min(originalHeight, locations.get(0).get(2) * originalHeight)
            );

            // createBitmap throws IllegalArgumentException when the clamped box has zero or
            // negative width or height.
            preview = Bitmap.createBitmap(
                    image,
                    box.left, box.top,
                    box.right - box.left,
                    box.bottom - box.top
            );

        } catch (Exception e) {
            throw e;
        }
        // The result is always faceInputSize square, which is the size processFaceImage's pixel
        // array expects.
        return scaleBitmap(preview, context.faceInputSize, context.faceInputSize);
    }

    /**
     * Stores the last known location as strings, then shows the eye-contact notice with only the
     * yes button visible.
     */
    public final void showEyeContactDialog() {

        // Without a location, the previous coordinate strings stay in place.
        if (lastLocation != null) {
            latitude = String.valueOf(lastLocation.getLatitude());
            longitude = String.valueOf(lastLocation.getLongitude());
            locationAccuracy = String.valueOf(lastLocation.getAccuracy());
        }

        String message = getString(R.string.must_maintain_eye_contact_smilr);
        final Dialog dialog = new Dialog(FaceRegisterActivity.this);
        dialog.requestWindowFeature(32);

        dialog.setContentView(R.layout.custom_alert_dialog_new);
        ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8,
                dialog.findViewById(R.id.yes), R.id.content_alert)).setText(message);
        dialog.setCancelable(false);
        if (!isFinishing()) {
            dialog.show();
        }

        ImageView yesBtn = dialog.findViewById(R.id.yes);
        ImageView no = dialog.findViewById(R.id.no);
        no.setVisibility(View.GONE);

        // setOnClickListener replaces any earlier listener on the yes view, so DialogClickHandler
        // in mode 1 handles the click.
        yesBtn.setOnClickListener(new DialogClickHandler(this, dialog, 1));
    }

    /**
     * super.onBackPressed is not called, so back only opens the confirmation dialog. Yes goes to
     * DialogClickHandler in mode 0 and no goes to DismissClickListener.
     */
    @Override
    public final void onBackPressed() {
        String message = getString(R.string.captured_images_will_not_be_saved);

        final Dialog dialog = new Dialog(FaceRegisterActivity.this);
        dialog.requestWindowFeature(32);

        dialog.setContentView(R.layout.custom_alert_dialog_new);
        ((TextView) AlertDialogs.attachDismissAndFind(dialog, 8,
                dialog.findViewById(R.id.yes), R.id.content_alert)).setText(message);
        dialog.setCancelable(false);
        if (!this.isFinishing()) {
            dialog.show();
        }
        ImageView yesBtn = dialog.findViewById(R.id.yes);
        ImageView no = dialog.findViewById(R.id.no);
        yesBtn.setOnClickListener(new DialogClickHandler(this, dialog, 0));
        no.setOnClickListener(new DismissClickListener(dialog, 5));
    }

    /**
     * Stores the three embeddings, then a timestamp in the same dd/MM/yyyy HH:mm:ss aa pattern,
     * passed through RestAdapter.encode, under RegisteredImagesDateTime.
     */
    public static void saveRegistrationTime(FaceRegisterActivity context) {
        PreferenceStore.getInstance(context).saveRegisteredImage1(context.firstFaceEmbedding);
        PreferenceStore.getInstance(context).saveRegisteredImage2(context.secondFaceEmbedding);
        PreferenceStore.getInstance(context).saveRegisteredImage3(context.thirdFaceEmbedding);

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss aa");
        Date date = new Date();
        PreferenceStore store = PreferenceStore.getInstance(context);
        String dateTime = dateFormat.format(date);
        String encodedDateTime = RestAdapter.encode(dateTime);
        // commit writes synchronously, and its boolean result is ignored.
        store.editor.putString("RegisteredImagesDateTime", encodedDateTime).commit();
    }

    /**
     * Opens the system application-details settings screen for a fixed package name.
     */
    public static void openAppSettings(FaceRegisterActivity context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", "com.dorvevan", null));
        // NEW_TASK is set on the intent before the settings screen is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Disposing before super stops pending pipelines from delivering to the handlers; the
     * emitter's isDisposed checks then skip any further emissions.
     */
    @Override
    public final void onDestroy() {
        if (compositeDisposable != null) compositeDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Only request code 50 with RESULT_OK, non-null data and an existing imageFile starts
     * processing. super.onActivityResult runs afterwards on every path, including the catch.
     */
    @Override public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            if (requestCode == 50 && resultCode == RESULT_OK && data != null && imageFile.exists()) {

                if (!this.isFinishing()) {
                    progressDialog.setMessage(getString(R.string.Processing_image_Please_wait));
                    progressDialog.show();
                }

                // Decode the captured photo and apply its EXIF orientation
                ObservableOnSubscribe<Bitmap> loadBitmap = new ObservableOnSubscribe<Bitmap>() {
                    @Override public final void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
                        // Nothing is decoded if the subscription was already disposed.
                        if (emitter.isDisposed()) return;
                        try {
                            File file = imageFile;
                            Bitmap image = null;
                            try {
                                // decodeFile returns null for an unreadable file. A rotation case
                                // then throws and goes to onError, while other orientations pass
                                // the null on.
                                image = BitmapFactory.decodeFile(file.getAbsolutePath());
                                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                                // Orientations not listed here, such as undefined or flipped,
                                // leave the bitmap as decoded.
                                switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                                    case ExifInterface.ORIENTATION_NORMAL:
                                        image = rotateBitmap(image, 0F);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        image = rotateBitmap(image, 90F);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        image = rotateBitmap(image, 180F);
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        image = rotateBitmap(image, 270F);
                                        break;
                                }
                            } catch (Exception ex) {
                                throw ex;
                            }

                            // Checked again because disposal can happen while decoding. In RxJava
                            // 3 a null passed to onNext is turned into an error, so it reaches
                            // errorHandler.
                            if (!emitter.isDisposed()) {
                                emitter.onNext(image);
                                emitter.onComplete();
                            }
                        } catch (Exception e) {
                            if (!emitter.isDisposed()) emitter.onError(e);
                        }
                    }
                };

                // Each decoded bitmap is replaced by a new source built from FaceBitmapTask; that
                // source's emissions are what reach the handlers.
                Observable observable = new ObservableCreate<>(loadBitmap).flatMap(new Function() {
                    @Override public final Object apply(Object o) throws Throwable {
                        Bitmap bitmap = (Bitmap) o;
                        FaceBitmapTask faceBitmapTask = new FaceBitmapTask(FaceRegisterActivity.this, bitmap);
                        return new ObservableCreate<>(faceBitmapTask);
                    }
                });

                // Work in the background, deliver results on the main thread
                Scheduler scheduler = Schedulers.io();
                Objects.requireNonNull(scheduler, "scheduler is null");
                Observable scheduled = new ObservableSubscribeOn<>(observable, scheduler).observeOn(AndroidSchedulers.mainThread());
                CaptureResultHandler resultHandler = new CaptureResultHandler(this, 0);
                CaptureResultHandler errorHandler = new CaptureResultHandler(this, 1);
                // onNext goes to handler mode 0 and onError to mode 1; completion and onSubscribe
                // do nothing.
                LambdaObserver observer = new LambdaObserver<>(resultHandler, errorHandler, Functions.EMPTY_ACTION, Functions.emptyConsumer());
                scheduled.subscribe(observer);
                // Registered so that onDestroy can cancel it.
                compositeDisposable.add(observer);
            }
        } catch (Exception ex) {
            // The retry dialog hides yes and leaves only no, which dismisses it.
            ex.printStackTrace();
            String message = getString(R.string.please_try_again);
            Dialog alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(32);
            alertDialog.setContentView(R.layout.custom_alert_dialog_new);
            ((TextView) AlertDialogs.attachDismissAndFind(alertDialog, 8,
                    alertDialog.findViewById(R.id.yes), R.id.content_alert)).setText(message);
            alertDialog.setCancelable(false);
            if (!isFinishing()) {
                alertDialog.show();
            }
            ImageView yesBtn = alertDialog.findViewById(R.id.yes);
            ImageView no = alertDialog.findViewById(R.id.no);
            yesBtn.setVisibility(View.GONE);
            no.setOnClickListener(new DismissClickListener(alertDialog, 4));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
