/*
 * Runs the login screen for an attendance app, which accepts either typed credentials or a face
 * photo. Credential and face logins both go through performLogin. It sends a hashed password and a
 * username to the server through RestAdapter and, on a "200" status, stores the session data, the
 * GP details and three face embeddings in PreferenceStore before navigateAfterLogin picks the next
 * screen. Face login starts from a camera result: onActivityResult decodes and rotates the photo
 * on an IO thread, hands it to LoginBitmapTask, and delivers the outcome to FaceAuthResultHandler
 * on the main thread. cropFace and extractEmbedding prepare TensorFlow Lite inputs, for face
 * detection at maxImageSize and for recognition at inputSize. Shared state lives in public fields
 * (binding, progressDialog, photoFile, the face vectors, disposables) that helper listener classes
 * reach through the activity reference.
 */
package com.dorvevan.gswsattendance;

import Interface.RestAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBinderMapperImpl;
import androidx.databinding.DataBindingUtil;

import app.core.AlertDialogHelper;
import app.core.PreferenceStore;

import app.login.databinding.LoginBinding;

import app.listeners.DialogActionHandler;
import app.listeners.DialogActionListener;
import app.listeners.ClearLoginFieldsListener;
import app.listeners.DialogDismissListener;
import app.listeners.OpenUrlListener;
import app.listeners.FaceAuthResultHandler;
import app.listeners.LoginBitmapTask;
import app.listeners.LoginClickListener;

import model.AttendanceResponse;
import model.GpDetail;
import model.LoginRequest;

import app.vision.FaceDetector;
import app.vision.FaceRecognizer;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.dorvevan.R;
import com.dorvevan.util.CustomException;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.tensorflow.lite.DataType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class LoginActivity extends AppCompatActivity {

    /**
     * One generator shared by all instances; within this class it is read only by the character
     * loop in performLogin.
     */
    public static final SecureRandom random = new SecureRandom();
    public ProgressDialog progressDialog;
    public String username;
    public String password;
    /**
     * The camera result for request code 100 reads this file, so it has to be assigned before that
     * result arrives; if it is null, the exists() check throws and an alert is shown instead.
     */
    public File photoFile;
    /**
     * Holds the digest most recently computed by sha256Hex. performLogin calls it twice, so after
     * a login this field holds the hash of the version string, not the password.
     */
    public String passwordHash;
    /**
     * faceVectorOne to faceVectorThree are filled from the server images on a successful login and
     * then saved to PreferenceStore.
     */
    public float[] faceVectorOne;
    public float[] faceVectorTwo;
    public float[] faceVectorThree;
    public float[] faceVectorFour;
    public float[] faceVectorFive;
    public float[] faceVectorSix;
    public float[] faceVectorSeven;
    /**
     * Bound in onCreate; the click listeners and tab handlers switch the visibility of loginLayout
     * and faceAuthLayout through it.
     */
    public LoginBinding binding;
    /**
     * Created in onCreate before any onResume call, which relies on it being non-null.
     */
    public AppUpdateManager appUpdateManager;
    /**
     * Side length of the square face crop returned by cropFace and the input size expected by
     * extractEmbedding.
     */
    public final int inputSize = 160;
    /**
     * Side length of the square image that cropFace feeds to the face detector.
     */
    public final int maxImageSize = 640;
    /**
     * Collects the image-processing subscriptions started in onActivityResult so onDestroy can
     * cancel any that are still running.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public String cachedText = "";

    static {
        // Runs once when the class is first initialised, before any instance or static method is
        // used.
        System.loadLibrary("gsws_keys");
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept. Filtering is off, so pixels
     * are sampled rather than smoothed.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // For example, 1280x960 to 640x640 gives scale factors 0.5 and about 0.667.
        matrix.postScale(((float) newWidth) / ((float) width), ((float) newHeight) / ((float) height));
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
    }

    /**
     * Shows a one-button message dialog. The context must be an Activity, because of the cast
     * below; any other context throws ClassCastException.
     */
    public static void showAlertDialog(Context context, String title, String content) {
        Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(32);
        customDialog.setContentView(R.layout.custom_alert_dialog);
        Button positiveButton = customDialog.findViewById(R.id.positiveButton);
        Button negativeButton = customDialog.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new DialogDismissListener(customDialog, 17));
        positiveButton.setOnClickListener(new DialogDismissListener(customDialog, 18));
        // Only the positive button is visible, so the dialog closes through that button or by
        // cancelling, since it is cancelable.
        negativeButton.setVisibility(View.GONE);
        TextView titleTextView = customDialog.findViewById(R.id.tvTitle);
        TextView contentTextView = customDialog.findViewById(R.id.tvContent);
        titleTextView.setText(title);
        contentTextView.setText(content);
        customDialog.setCancelable(true);
        // Skips show() when the activity is finishing, so no window is attached to an activity
        // that is going away.
        if (!((Activity) context).isFinishing()) {
            customDialog.show();
        }
    }

    /**
     * Finds a face and returns it cropped and scaled to inputSize by inputSize. Detection runs on
     * a maxImageSize square copy of the bitmap, and the first box is mapped back onto the original
     * bitmap. Any exception, including from an empty box, is rethrown to the caller.
     */
    public static Bitmap cropFace(LoginActivity loginActivity, Bitmap bitmap) throws IOException, CustomException {
        int size = loginActivity.maxImageSize;
        // The detector sees a squashed square copy, but its coordinates are normalised to 0..1, so
        // multiplying them by the original width and height below maps them back onto the unscaled
        // bitmap.
        Bitmap scaledBitmap = scaleBitmap(bitmap, size, size);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        try {
            FaceDetector detector = FaceDetector.create(loginActivity.getApplicationContext());
            TensorBuffer inputTensor = TensorBuffer.createFixedSize(new int[]{1, size, size, 3}, DataType.FLOAT32);
            // One float32 per channel: 640 * 640 * 3 * 4 = 4,915,200 bytes, which exactly fills
            // the 1x640x640x3 tensor.
            ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4 * size * 3);
            buffer.order(ByteOrder.nativeOrder());
            int[] pixels = new int[size * size];
            scaledBitmap.getPixels(pixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
            int pixelIndex = 0;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int pixel = pixels[pixelIndex];
                    // RGB channels normalized to [-1, 1]
                    buffer.putFloat((((float) ((pixel >> 16) & 255)) - 127.5f) * 0.007843138f);
                    buffer.putFloat((((float) ((pixel >> 8) & 255)) - 127.5f) * 0.007843138f);
                    buffer.putFloat((((float) (pixel & 255)) - 127.5f) * 0.007843138f);
                    pixelIndex++;
                }
            }
            // The buffer is written in row-major, RGB-interleaved order, which matches the NHWC
            // shape declared for inputTensor.
            inputTensor.loadBuffer(buffer);
            FaceDetector.DetectionOutputs outputs = detector.detect(inputTensor);
            detector.close();
            TensorBuffer scores = outputs.scores;
            TensorBuffer locations = outputs.locations;
            // ten boxes of four normalized coordinates each: top, left, bottom, right
            int index = 0;
            ArrayList<ArrayList<Float>> boxes = new ArrayList<>();
            // Reads the first 40 location values, so the detector has to output at least ten
            // boxes; fewer values throw ArrayIndexOutOfBoundsException and the exception is
            // rethrown.
            for (int boxNumber = 0; boxNumber < 10; boxNumber++) {
                int end = index + 4;
                ArrayList<Float> box = new ArrayList<>();
                while (index < end) {
                    box.add(locations.getFloatArray()[index]);
                    index++;
                }
                boxes.add(box);
            }
            for (int k = 0; k < scores.getFloatArray().length; k++) {
                float value = scores.getFloatArray()[k];
            }
            // Only the first box is used. Example: width 1000, height 800 and box [0.1, 0.2, 0.6,
            // 0.7] give left 200, top 80, right 700, bottom 480. The left and top edges are
            // clamped to at least 1, and the right and bottom edges to the bitmap size.
            Rect rect = new Rect(
                    (int) Math.max(1.0f, ((float) width) * boxes.get(0).get(1)),
                    (int) Math.max(1.0f, ((float) height) * boxes.get(0).get(0)),
                    (int) Math.min((float) width, ((float) width) * boxes.get(0).get(3)),
                    (int) Math.min((float) height, ((float) height) * boxes.get(0).get(2)));
            // If the box collapses so that right <= left or bottom <= top, createBitmap throws
            // IllegalArgumentException, which reaches the caller.
            Bitmap faceBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
            int outputSize = loginActivity.inputSize;
            // In the example above the 500x400 crop is squashed to 160x160, which is the size
            // extractEmbedding reads.
            return scaleBitmap(faceBitmap, outputSize, outputSize);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Chooses the next screen from the login response. A single GP goes to one of three screens,
     * depending on the designation, that GP's status and its selection flag. Zero or several GPs
     * go to SecretariatSelection. This activity stays on the back stack, because finish() is not
     * called here.
     */
    public static void navigateAfterLogin(LoginActivity loginActivity, List<GpDetail> gpDetails, AttendanceResponse attendanceResponse) {
        // An empty list also takes the else branch, so SecretariatSelection is opened with no
        // extras.
        if (gpDetails.size() == 1) {
            // Volunteers always go to VolunteerActivity, and the server's designation is passed as
            // employee_type.
            if (attendanceResponse.getDesignation().equalsIgnoreCase("volunteer")) {
                Intent intent = new Intent(loginActivity, VolunteerActivity.class);
                intent.putExtra("gpCode", gpDetails.get(0).getGpCode());
                intent.putExtra("secretariatCode", gpDetails.get(0).getSecretariatCode());
                intent.putExtra("latitude", gpDetails.get(0).getLatitude());
                intent.putExtra("longitude", gpDetails.get(0).getLongitude());
                intent.putExtra("employee_type", attendanceResponse.getDesignation());
                intent.putExtra("secretariatName", gpDetails.get(0).getSecretariatName());
                loginActivity.startActivity(intent);
            } else {
                // Reads the status from attendanceResponse's own list. onResponse passes that same
                // list as gpDetails. Any status other than Y or V sends a non-volunteer to
                // VolunteerActivity with the fixed type "secretariate".
                if (!attendanceResponse.getGpDetails().get(0).getStatus().equalsIgnoreCase("Y") && !attendanceResponse.getGpDetails().get(0).getStatus().equalsIgnoreCase("V")) {
                    Intent intent = new Intent(loginActivity, VolunteerActivity.class);
                    intent.putExtra("gpCode", gpDetails.get(0).getGpCode());
                    intent.putExtra("secretariatCode", gpDetails.get(0).getSecretariatCode());
                    intent.putExtra("latitude", gpDetails.get(0).getLatitude());
                    intent.putExtra("longitude", gpDetails.get(0).getLongitude());
                    intent.putExtra("employee_type", "secretariate");
                    intent.putExtra("secretariatName", gpDetails.get(0).getSecretariatName());
                    loginActivity.startActivity(intent);
                } else if (gpDetails.get(0).getSelectionFlag().equalsIgnoreCase("1")) {
                    Intent intent = new Intent(loginActivity, ButtonSelection.class);
                    intent.putExtra("gpCode", gpDetails.get(0).getGpCode());
                    intent.putExtra("gpName", gpDetails.get(0).getGpName());
                    intent.putExtra("secretariatCode", gpDetails.get(0).getSecretariatCode());
                    intent.putExtra("secretariatName", gpDetails.get(0).getSecretariatName());
                    intent.putExtra("captured_latitude", gpDetails.get(0).getLatitude());
                    intent.putExtra("captured_longitude", gpDetails.get(0).getLongitude());
                    loginActivity.startActivity(intent);
                } else {
                    // Every other flag value opens CaptureCameraActivity, with the same extras as
                    // ButtonSelection.
                    Intent intent = new Intent(loginActivity, CaptureCameraActivity.class);
                    intent.putExtra("gpCode", gpDetails.get(0).getGpCode());
                    intent.putExtra("gpName", gpDetails.get(0).getGpName());
                    intent.putExtra("secretariatCode", gpDetails.get(0).getSecretariatCode());
                    intent.putExtra("secretariatName", gpDetails.get(0).getSecretariatName());
                    intent.putExtra("captured_latitude", gpDetails.get(0).getLatitude());
                    intent.putExtra("captured_longitude", gpDetails.get(0).getLongitude());
                    loginActivity.startActivity(intent);
                }
            }
        } else {
            // No extras are attached; GP details were already saved under GPDETAILS in onResponse.
            loginActivity.startActivity(new Intent(loginActivity, SecretariatSelection.class));
        }
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds, so 90 or
     * 270 degrees swap width and height. Filtering is on for smoother edges.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Handles two results. Request 100 is the face photo: it is decoded, rotated upright, passed
     * to LoginBitmapTask off the main thread, and the outcome is delivered to
     * FaceAuthResultHandler. Request 124 reports the outcome of an app update flow. Exceptions in
     * either branch become an alert carrying the exception message.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            try {
                // The photo is only processed on RESULT_OK with a non-null intent and an existing
                // file; any other combination silently does nothing.
                if (resultCode == Activity.RESULT_OK && intent != null && photoFile.exists()) {
                    // The dialog stays open here; dismissing it is left to the handlers that
                    // receive the result.
                    if (!isFinishing()) {
                        progressDialog.setMessage(getString(R.string.Processing_image_Please_wait));
                        progressDialog.show();
                    }
                    // decodes the captured photo and applies its EXIF orientation
                    ObservableOnSubscribe<Bitmap> imageSource = new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public final void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
                            // Every emission is guarded by isDisposed, so nothing is pushed once
                            // onDestroy has disposed the subscription.
                            if (!emitter.isDisposed()) {
                                try {
                                    File photoFile = LoginActivity.this.photoFile;
                                    Bitmap bitmap;
                                    try {
                                        // decodeFile returns null for an unreadable file. Rotating
                                        // a null bitmap throws, and the outer catch turns that
                                        // into onError.
                                        bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                                        ExifInterface exifInterface = new ExifInterface(photoFile.getAbsolutePath());
                                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                        // Only the three rotation tags change the image.
                                        // Undefined, mirrored and transposed orientations fall
                                        // through and leave the decoded bitmap as it is.
                                        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                                            if (orientation != ExifInterface.ORIENTATION_ROTATE_180) {
                                                if (orientation != ExifInterface.ORIENTATION_ROTATE_90) {
                                                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                                        bitmap = LoginActivity.rotateBitmap(bitmap, 270.0f);
                                                    }
                                                } else {
                                                    bitmap = LoginActivity.rotateBitmap(bitmap, 90.0f);
                                                }
                                            } else {
                                                bitmap = LoginActivity.rotateBitmap(bitmap, 180.0f);
                                            }
                                        } else {
                                            // A 0-degree rotation uses an identity matrix, so the
                                            // normal orientation keeps the pixels unchanged.
                                            bitmap = LoginActivity.rotateBitmap(bitmap, 0.0f);
                                        }
                                    } catch (Exception e) {
                                        throw e;
                                    }
                                    // A single bitmap is emitted and then completion, so the
                                    // downstream flatMap runs LoginBitmapTask exactly once per
                                    // photo.
                                    if (!emitter.isDisposed()) {
                                        emitter.onNext(bitmap);
                                        emitter.onComplete();
                                        return;
                                    }
                                    return;
                                } catch (Exception e) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(e);
                                        return;
                                    }
                                    return;
                                }

                            }
                        }
                    };
                    // flatMap swaps the decoded bitmap for the observable built from
                    // LoginBitmapTask, and that observable's items are what the handlers receive.
                    Observable observable = Observable.create(imageSource).flatMap(new Function() {
                        @Override
                        public final Object apply(Object obj) throws Throwable {
                            Bitmap bitmap = (Bitmap) obj;
                            LoginActivity loginActivity = LoginActivity.this;
                            // The task gets the activity as well as the bitmap, so it can reach
                            // cropFace, extractEmbedding and the stored vectors through it.
                            return Observable.create(new LoginBitmapTask(loginActivity, bitmap));
                        }
                    });
                    Scheduler scheduler = Schedulers.io();
                    Objects.requireNonNull(scheduler, "scheduler is null");
                    // subscribeOn runs decoding and the task on the IO pool; observeOn moves the
                    // results back to the main thread before any UI work.
                    Observable scheduled = observable.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
                    // The first handler receives each emitted item and the second receives any
                    // error; the integer picks each handler's role.
                    Disposable observer = scheduled.subscribe(new FaceAuthResultHandler(this, 1), new FaceAuthResultHandler(this, 2));
                    // Registering the subscription lets onDestroy cancel work that outlives the
                    // activity.
                    disposables.add(observer);
                }
            } catch (Exception e) {
                // Any synchronous failure while setting up, such as a null photoFile, is shown as
                // an alert with the exception message.
                showAlertDialog(this, getResources().getString(R.string.app_name), "" + e.getMessage());
            }
        } else if (requestCode == 124) {
            try {
                // The canceled and OK codes only show a toast. Any other result code also queries
                // the update info again with the same handler variant that onCreate uses.
                if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "Update canceled by user!", Toast.LENGTH_LONG).show();
                } else if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Update success!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Update Failed!", Toast.LENGTH_LONG).show();
                    appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new FaceAuthResultHandler(this, 3));
                }
            } catch (Exception e) {
                showAlertDialog(this, getResources().getString(R.string.app_name), "" + e.getMessage());
            }
        }
    }

    /**
     * Replaces the default back behaviour: super is not called, so back never finishes the
     * activity directly. The user has to confirm through the dialog's positive button, which is
     * handled by DialogActionHandler.
     */
    @Override
    public final void onBackPressed() {
        Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(32);
        customDialog.setContentView(R.layout.custom_alert_dialog);
        Button positiveButton = customDialog.findViewById(R.id.positiveButton);
        Button negativeButton = customDialog.findViewById(R.id.negativeButton);
        // This listener is attached but the button is hidden two lines below, so the dialog closes
        // only through the positive button or by cancelling.
        negativeButton.setOnClickListener(new DialogDismissListener(customDialog, 13));
        positiveButton.setOnClickListener(new DialogActionHandler(this, customDialog, 1));
        negativeButton.setVisibility(View.GONE);
        TextView titleTextView = customDialog.findViewById(R.id.tvTitle);
        TextView contentTextView = customDialog.findViewById(R.id.tvContent);
        titleTextView.setText(getResources().getString(R.string.app_name));
        contentTextView.setText("Do you want to exit?");
        customDialog.setCancelable(true);
        customDialog.show();
    }

    /**
     * Builds the screen and wires both login modes. The credential form is shown first. The face
     * option appears only when a registered face vector is stored. The update check is started
     * here, and onResume repeats it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.activity_splash_screen, null, false);
        // The inflated view is bound through DataBindingUtil, which infers the binding type for
        // the field.
        binding = DataBindingUtil.bind(view);
        setContentView(binding.getRoot());
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        // The dialog is non-cancelable, so every path that shows it must dismiss it itself, as
        // performLogin's callbacks do.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        binding.versionText.setText("Version: 2.2.1");
        // The face panel and toggle stay hidden unless getRegisteredImage1 returns non-blank text;
        // successful logins write this value through saveRegisteredImage1.
        if (!PreferenceStore.getInstance(this).getRegisteredImage1().trim().isEmpty()) {
            binding.facePanel.setVisibility(View.VISIBLE);
            binding.credorFaceButton.setVisibility(View.VISIBLE);
        }
        binding.loginLayout.setVisibility(View.VISIBLE);
        binding.faceAuthLayout.setVisibility(View.GONE);
        // The integer tells LoginClickListener which button it serves; the face button below uses
        // 1.
        binding.loginButton.setOnClickListener(new LoginClickListener(this, 0));
        // The button's tag records the current mode, "0" for credentials and "1" for face.
        // getTag() must be non-null on the first click, so the layout has to supply an initial
        // tag.
        binding.credorFaceButton.setOnClickListener(v -> {
            if (binding.credorFaceButton.getTag().toString().equals("0")) {
                binding.loginLayout.setVisibility(View.GONE);
                binding.faceAuthLayout.setVisibility(View.VISIBLE);
                binding.credorFaceButton.setTag("1");
                binding.credorFaceButton.setText("Login Using Credentials");
            } else {
                binding.loginLayout.setVisibility(View.VISIBLE);
                binding.faceAuthLayout.setVisibility(View.GONE);
                binding.credorFaceButton.setTag("0");
                binding.credorFaceButton.setText("Face Login");
            }
        });
        // Uses the same listener class as the credential button; the integer selects the
        // face-login behaviour.
        binding.loginFaceButton.setOnClickListener(new LoginClickListener(this, 1));
        TabLayout tabs = binding.tabs;
        // Tab 0 shows the credential form and any other tab shows face login. This changes only
        // visibility, so the toggle button's tag and text can disagree with the selected tab.
        TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    binding.loginLayout.setVisibility(View.VISIBLE);
                    binding.faceAuthLayout.setVisibility(View.GONE);
                } else {
                    binding.loginLayout.setVisibility(View.GONE);
                    binding.faceAuthLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
            }
        };
        tabs.addOnTabSelectedListener(tabListener);
        Context applicationContext = getApplicationContext();
        // The update manager is kept in a field so that onResume and the update-result branch can
        // query it again.
        appUpdateManager = AppUpdateManagerFactory.create(applicationContext);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new FaceAuthResultHandler(this, 3));
    }

    /**
     * Disposing before super cancels any face pipeline still running, so no results arrive after
     * the activity is destroyed.
     */
    @Override
    public final void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    /**
     * Rechecks update state on every return to the foreground, using handler variant 0 instead of
     * the 3 used at creation.
     */
    @Override
    public final void onResume() {
        super.onResume();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new FaceAuthResultHandler(this, 0));
    }

    /**
     * Returns the SHA-256 of the string's bytes in the platform default charset, as lowercase hex.
     * The result is also kept in passwordHash. If SHA-256 is unavailable, the exception is logged
     * and the previous passwordHash (null before the first success) is returned.
     */
    public final String sha256Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes());
            for (byte b : digest) {
                // BigInteger(1, digest) treats the 32 bytes as an unsigned number, and %064x pads
                // it to 64 hex digits, so a digest that starts with 0x00 keeps its leading zeros.
                passwordHash = String.format("%064x", new BigInteger(1, digest));
            }
        } catch (NoSuchAlgorithmException e) {
            Log.i("Constraints", "" + e.getMessage());
        }
        return passwordHash;
    }

    /**
     * Turns a face bitmap into an embedding vector with FaceRecognizer. Pixels are scaled to [0,
     * 1] and packed into a 1xSxSx3 float tensor, where S is inputSize. Any exception gives an
     * empty array, which callers receive in place of a vector.
     */
    public final float[] extractEmbedding(Bitmap bitmap) {
        int size = inputSize;
        try {
            FaceRecognizer recognizer = FaceRecognizer.create(getApplicationContext());
            TensorBuffer inputTensor = TensorBuffer.createFixedSize(new int[]{1, size, size, 3}, DataType.FLOAT32);
            ByteBuffer buffer = ByteBuffer.allocateDirect(size * 4 * size * 3);
            buffer.order(ByteOrder.nativeOrder());
            int[] pixels = new int[(size * size)];
            // Expects an inputSize-square bitmap, which is what cropFace returns; a larger bitmap
            // overflows pixels, getPixels throws, and the catch returns an empty array.
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int pixelIndex = 0;
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int pixel = pixels[pixelIndex];
                    // RGB channels scaled to [0, 1]
                    buffer.putFloat(((float) ((pixel >> 16) & 255)) * 0.003921569f);
                    buffer.putFloat(((float) ((pixel >> 8) & 255)) * 0.003921569f);
                    buffer.putFloat(((float) (pixel & 255)) * 0.003921569f);
                    pixelIndex++;
                }
            }
            inputTensor.loadBuffer(buffer);
            // The recognizer is closed only after the embedding has been copied out as a float
            // array.
            float[] embedding = recognizer.recognize(inputTensor).embedding.getFloatArray();
            recognizer.close();
            return embedding;
        } catch (Exception unused) {
            // An empty array is the failure signal; callers receive it and may store it as a
            // registered vector.
            return new float[0];
        }
    }

    /**
     * Parses comma-separated floats but always skips the first field. For example, "x,1.5,2" gives
     * [1.5, 2.0], and a string with no comma, including "", gives an empty array.
     */
    public final float[] parseFloats(String str) {
        String[] split = str.split(",");
        // The array is one shorter than the split result; a non-numeric field after the first
        // throws NumberFormatException to the caller.
        float[] values = new float[(split.length - 1)];
        for (int i = 1; i < split.length; i++) {
            values[i - 1] = Float.parseFloat(split[i]);
        }
        return values;
    }

    /**
     * Sends the login request when a network is connected; otherwise it only shows a no-internet
     * alert. Retrofit delivers the callbacks below on the main thread. The faceLogin flag chooses
     * where the username and password come from, and whether the username is saved after a
     * successful login.
     */
    public final void performLogin(boolean faceLogin) {
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no active network, so both checks are needed
        // before connecting.
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                progressDialog.show();
                for (int i = 0; i < 10; i++) {
                    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62));
                }
                // Stores the version string, encoded by RestAdapter.encode, under VERSION before
                // each request.
                PreferenceStore versionStore = PreferenceStore.getInstance(this);
                String encodedVersion = RestAdapter.encode("2.2.1");
                versionStore.editor.putString("VERSION", encodedVersion).commit();
                LoginRequest loginRequest = new LoginRequest();
                // Face login always hashes the same fixed literal, and credential login hashes the
                // typed password. Both go through sha256Hex, so only hex digests are sent.
                loginRequest.setPassword(sha256Hex(faceLogin ? "FACE_LOGIN_PASSWORD" : password));
                // Face login has no typed username, so it uses the one saved from an earlier
                // credential login.
                loginRequest.setUsername(faceLogin ? PreferenceStore.getInstance(this).getUsername() : username);
                // The stored timestamp is read with an empty default and decoded before it is
                // sent.
                loginRequest.setRegisteredImagesDateTime(RestAdapter.decode(PreferenceStore.getInstance(this).prefs.getString("RegisteredImagesDateTime", "")));
                loginRequest.setVersion(sha256Hex("2.2.1"));
                loginRequest.prepare();
                new Gson();
                // enqueue makes the call asynchronously, so performLogin returns while the
                // progress dialog is still showing.
                Call<AttendanceResponse> loginCall = RestAdapter.getService().login(loginRequest);
                loginCall.enqueue(new LoginActivityCallback(this) {
                    @Override
                    public final void onFailure(Call<AttendanceResponse> call, Throwable error) {
                        if (!isFinishing()) {
                            progressDialog.dismiss();
                        }
                        if (error instanceof SocketTimeoutException) {
                            showAlertDialog(
                                    LoginActivity.this,
                                    getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.time_out)
                            );
                        } else {
                            showAlertDialog(
                                    LoginActivity.this,
                                    getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.please_retry)
                            );
                        }
                    }

                    @Override
                    public final void onResponse(Call<AttendanceResponse> call, Response<AttendanceResponse> response) {
                        try {
                            label1:
                            {
                                AttendanceResponse attendanceResponse = response.body();
                                // Retrofit returns a null body for non-2xx HTTP responses, which
                                // skips every branch and reaches the fallback toast.
                                if (attendanceResponse != null) {

                                    if (attendanceResponse.getStatusCode().equalsIgnoreCase("200")) {
                                        // Only a credential login records the username, under both
                                        // the username and user_id keys, so later face logins can
                                        // reuse it.
                                        if (!faceLogin) {
                                            PreferenceStore usernameStore = PreferenceStore.getInstance(LoginActivity.this);
                                            String encodedUsername = RestAdapter.encode(username);
                                            usernameStore.editor.putString("username", encodedUsername).commit();
                                            PreferenceStore userIdStore = PreferenceStore.getInstance(LoginActivity.this);
                                            String encodedUserId = RestAdapter.encode(username);
                                            userIdStore.editor.putString("user_id", encodedUserId).commit();
                                        }
                                        attendanceResponse.setMessage(attendanceResponse.getMessage());
                                        attendanceResponse.setSession(attendanceResponse.getSession());
                                        attendanceResponse.setStatusCode(attendanceResponse.getStatusCode());
                                        attendanceResponse.setGpDetails(attendanceResponse.getGpDetails());
                                        attendanceResponse.setUrl(attendanceResponse.getUrl());
                                        attendanceResponse.setAccuracy(attendanceResponse.getAccuracy());
                                        attendanceResponse.setDistance(attendanceResponse.getDistance());
                                        attendanceResponse.setAlertMessage(attendanceResponse.getAlertMessage());
                                        attendanceResponse.setAlertFlag(attendanceResponse.getAlertFlag());
                                        // Each value is encoded with RestAdapter.encode and
                                        // committed synchronously, so it is stored before the next
                                        // screen opens.
                                        PreferenceStore sessionStore = PreferenceStore.getInstance(LoginActivity.this);
                                        String encodedSession = RestAdapter.encode(attendanceResponse.getSession());
                                        sessionStore.editor.putString("session", encodedSession).commit();
                                        PreferenceStore accuracyStore = PreferenceStore.getInstance(LoginActivity.this);
                                        String encodedAccuracy = RestAdapter.encode(attendanceResponse.getAccuracy());
                                        accuracyStore.editor.putString("accuracy", encodedAccuracy).commit();
                                        PreferenceStore distanceStore = PreferenceStore.getInstance(LoginActivity.this);
                                        String encodedDistance = RestAdapter.encode(attendanceResponse.getDistance());
                                        distanceStore.editor.putString("distance", encodedDistance).commit();
                                        PreferenceStore designationStore = PreferenceStore.getInstance(LoginActivity.this);
                                        String encodedDesignation = RestAdapter.encode(attendanceResponse.getDesignation());
                                        designationStore.editor.putString("DESIGNATION", encodedDesignation).commit();
                                        PreferenceStore urlStore = PreferenceStore.getInstance(LoginActivity.this);
                                        String encodedUrl = RestAdapter.encode(attendanceResponse.getUrl());
                                        urlStore.editor.putString("url", encodedUrl).commit();
                                        List<GpDetail> gpDetails = attendanceResponse.getGpDetails();
                                        for (int i = 0; i < gpDetails.size(); i++) {
                                            GpDetail gpDetail = new GpDetail();
                                            gpDetail.setSelectionFlag(gpDetails.get(i).getSelectionFlag());
                                            gpDetail.setSecretariatCode(gpDetails.get(i).getSecretariatCode());
                                            gpDetail.setSecretariatName(gpDetails.get(i).getSecretariatName());
                                            gpDetail.setGpCode(gpDetails.get(i).getGpCode());
                                            gpDetail.setGpName(gpDetails.get(i).getGpName());
                                            gpDetail.setLatitude(gpDetails.get(i).getLatitude());
                                            gpDetail.setLongitude(gpDetails.get(i).getLongitude());
                                            gpDetail.setStatus(gpDetails.get(i).getStatus());
                                        }
                                        PreferenceStore gpDetailsStore = PreferenceStore.getInstance(LoginActivity.this);
                                        // The full GP list is saved as JSON under GPDETAILS,
                                        // including when it has several entries and
                                        // SecretariatSelection is opened.
                                        String encodedGpDetails = RestAdapter.encode(new Gson().toJson(gpDetails));
                                        gpDetailsStore.editor.putString("GPDETAILS", encodedGpDetails).commit();
                                        // All three server images must be non-empty to refresh the
                                        // stored face vectors. Otherwise all three are overwritten
                                        // with empty vectors, and a null image throws into the
                                        // catch.
                                        if (!attendanceResponse.getImage1().equalsIgnoreCase("") && !attendanceResponse.getImage2().equalsIgnoreCase("") && !attendanceResponse.getImage3().equalsIgnoreCase("")) {
                                            byte[] image1Bytes = Base64.decode(attendanceResponse.getImage1(), Base64.DEFAULT);
                                            byte[] image2Bytes = Base64.decode(attendanceResponse.getImage2(), Base64.DEFAULT);
                                            byte[] image3Bytes = Base64.decode(attendanceResponse.getImage3(), Base64.DEFAULT);
                                            // The images are Base64-decoded into bitmaps and
                                            // passed straight to extractEmbedding. An image that
                                            // is not inputSize square produces an empty vector.
                                            faceVectorOne = extractEmbedding(BitmapFactory.decodeByteArray(image1Bytes, 0, image1Bytes.length));
                                            faceVectorTwo = extractEmbedding(BitmapFactory.decodeByteArray(image2Bytes, 0, image2Bytes.length));
                                            faceVectorThree = extractEmbedding(BitmapFactory.decodeByteArray(image3Bytes, 0, image3Bytes.length));
                                            PreferenceStore.getInstance(LoginActivity.this).saveRegisteredImage1(faceVectorOne);
                                            PreferenceStore.getInstance(LoginActivity.this).saveRegisteredImage2(faceVectorTwo);
                                            PreferenceStore.getInstance(LoginActivity.this).saveRegisteredImage3(faceVectorThree);
                                        } else {
                                            // The same empty array is saved for all three slots.
                                            float[] emptyVector = new float[0];
                                            PreferenceStore.getInstance(LoginActivity.this).saveRegisteredImage1(emptyVector);
                                            PreferenceStore.getInstance(LoginActivity.this).saveRegisteredImage2(emptyVector);
                                            PreferenceStore.getInstance(LoginActivity.this).saveRegisteredImage3(emptyVector);
                                        }
                                        progressDialog.dismiss();
                                        // A missing alert flag, or any value other than Y,
                                        // navigates at once. Y first shows the server's alert
                                        // message, and navigation is left to the dialog's positive
                                        // button.
                                        if (attendanceResponse.getAlertFlag() == null || !attendanceResponse.getAlertFlag().equalsIgnoreCase("Y")) {
                                            LoginActivity.navigateAfterLogin(LoginActivity.this, gpDetails, attendanceResponse);
                                        } else {
                                            Dialog customDialog = new Dialog(LoginActivity.this);
                                            customDialog.requestWindowFeature(32);
                                            customDialog.setContentView(R.layout.custom_alert_dialog);
                                            Button positiveButton = customDialog.findViewById(R.id.positiveButton);
                                            Button negativeButton = customDialog.findViewById(R.id.negativeButton);
                                            negativeButton.setOnClickListener(new DialogDismissListener(customDialog, 20));
                                            // Inside this anonymous callback, this is the callback
                                            // object and not the activity; gpDetails and the
                                            // response go to DialogActionListener for the deferred
                                            // step.
                                            positiveButton.setOnClickListener(new DialogActionListener(this, customDialog, gpDetails, attendanceResponse, 0));
                                            negativeButton.setVisibility(View.GONE);
                                            TextView titleTextView = customDialog.findViewById(R.id.tvTitle);
                                            TextView contentTextView = customDialog.findViewById(R.id.tvContent);
                                            titleTextView.setText(getResources().getString(R.string.app_name));
                                            contentTextView.setText(attendanceResponse.getAlertMessage());
                                            customDialog.setCancelable(true);
                                            customDialog.show();
                                        }
                                        // Leaves the labelled block so the fallback toast after
                                        // the status checks is skipped.
                                        break label1;
                                    }
                                    // For 401, the positive button becomes Download and opens
                                    // through OpenUrlListener with the response. The negative
                                    // button is made visible and clears the login fields.
                                    if (attendanceResponse.getStatusCode().equalsIgnoreCase("401")) {
                                        progressDialog.dismiss();
                                        Dialog customDialog = new Dialog(LoginActivity.this);
                                        customDialog.requestWindowFeature(32);
                                        customDialog.setContentView(R.layout.custom_alert_dialog);
                                        Button positiveButton = customDialog.findViewById(R.id.positiveButton);
                                        Button negativeButton = customDialog.findViewById(R.id.negativeButton);
                                        negativeButton.setOnClickListener(new ClearLoginFieldsListener(this, customDialog, 0));
                                        positiveButton.setText("Download");
                                        positiveButton.setOnClickListener(new OpenUrlListener(this, customDialog, attendanceResponse, 0));
                                        negativeButton.setVisibility(View.VISIBLE);
                                        TextView titleTextView = customDialog.findViewById(R.id.tvTitle);
                                        TextView contentTextView = customDialog.findViewById(R.id.tvContent);
                                        titleTextView.setText(getResources().getString(R.string.app_name));
                                        contentTextView.setText(attendanceResponse.getMessage());
                                        customDialog.setCancelable(true);
                                        customDialog.show();
                                        break label1;
                                    }
                                    // These codes only show the server's message in a one-button
                                    // dialog; no data is stored.
                                    if (attendanceResponse.getStatusCode().equalsIgnoreCase("300") || attendanceResponse.getStatusCode().equalsIgnoreCase("500") || attendanceResponse.getStatusCode().equalsIgnoreCase("600")) {
                                        progressDialog.dismiss();
                                        showAlertDialog(
                                                LoginActivity.this,
                                                getResources().getString(R.string.app_name),
                                                attendanceResponse.getMessage()
                                        );
                                        break label1;
                                    }
                                    // For 100, the visible positive button clears the login fields
                                    // through ClearLoginFieldsListener before closing.
                                    if (attendanceResponse.getStatusCode().equalsIgnoreCase("100")) {
                                        progressDialog.dismiss();
                                        Dialog customDialog = new Dialog(LoginActivity.this);
                                        customDialog.requestWindowFeature(32);
                                        customDialog.setContentView(R.layout.custom_alert_dialog);
                                        Button positiveButton = customDialog.findViewById(R.id.positiveButton);
                                        Button negativeButton = customDialog.findViewById(R.id.negativeButton);
                                        negativeButton.setOnClickListener(new DialogDismissListener(customDialog, 21));
                                        positiveButton.setOnClickListener(new ClearLoginFieldsListener(this, customDialog, 1));
                                        negativeButton.setVisibility(View.GONE);
                                        TextView titleTextView = customDialog.findViewById(R.id.tvTitle);
                                        TextView contentTextView = customDialog.findViewById(R.id.tvContent);
                                        titleTextView.setText(getResources().getString(R.string.app_name));
                                        contentTextView.setText(attendanceResponse.getMessage());
                                        customDialog.setCancelable(true);
                                        customDialog.show();
                                        break label1;
                                    }
                                }
                                // Reached only for a null body or an unrecognised status code,
                                // because every handled case breaks out of label1 first.
                                progressDialog.dismiss();
                                Toast.makeText(LoginActivity.this, "Something went wrong, please close app and restart. ", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any exception while handling the response, such as a null field,
                            // ends with the generic something-went-wrong alert.
                            progressDialog.dismiss();
                            if (!isFinishing()) {
                                progressDialog.dismiss();
                            }
                            showAlertDialog(
                                    LoginActivity.this,
                                    getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.something_went_wrong)
                            );
                        }
                    }
                });
            } catch (Exception e) {
                // Catches failures while building or enqueuing the request; the dialog shown at
                // the start of the try is dismissed here.
                Log.i("Constraints", "" + e.getMessage());
                progressDialog.dismiss();
                showAlertDialog(
                        this,
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.something_went_wrong)
                );
            }
        } else {
            // The offline path uses AlertDialogHelper instead of showAlertDialog, and the progress
            // dialog is never shown.
            AlertDialogHelper.show(
                    this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.no_internet)
            );
        }
    }
}
