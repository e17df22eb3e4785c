/*
 * Shows a live camera preview, runs ML Kit face detection on each analysis frame, and takes a
 * still photo into the file passed in the launching intent. The photo is taken once a single face
 * has held its head straight, smiled and blinked. onCreate reads the intent extras, picks the lens
 * and asks CameraX for the camera provider. startCamera builds the preview, capture and analysis
 * use cases, and bindCameraUseCases attaches them to this activity's lifecycle. The analyzer runs
 * on the main thread and keeps its liveness flags and the last eye probabilities in shared fields,
 * so each frame's verdict builds on earlier frames.
 */
package com.dorvevan.gswsattendance;

import android.annotation.SuppressLint;
import android.media.Image;
import android.os.Bundle;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.dorvevan.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Fields hold the use cases that startCamera builds and that bindCameraUseCases rebinds when the
 * lens changes. They also hold the liveness state that the analyzer updates from one frame to the
 * next.
 */
public class CaptureFaceActivity extends AppCompatActivity {
    //CameraX
    public CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    /**
     * Built once in onCreate; every per-frame detector is created from these options, so changing
     * them changes all detection.
     */
    public FaceDetectorOptions faceDetectorOptions;
    public FaceDetector faceDetector;
    public PreviewView previewView;
    public ImageView cameraSwitchButton;
    public Preview preview;
    public ProcessCameraProvider cameraProvider;
    /**
     * Completes with the provider; cameraProvider must be set from it before bindCameraUseCases
     * can run.
     */
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    public ImageCapture imageCapture;
    /**
     * Destination of the still photo, read from the "file" extra; when it is null the liveness
     * checks still run but no picture is taken.
     */
    public File photoFile;
    public ImageAnalysis imageAnalysis;
    public TextView statusMessage;
    public String cameraFacing = "";
    /**
     * Compared case-insensitively with "StudentAtt"; in bindCameraUseCases that value binds only
     * capture and preview, without analysis or the shared viewport.
     */
    public String whichModule = "";
    public View previewBorderView;
    public OrientationEventListener orientationEventListener;

    /**
     * Eye-open probabilities from the previous examined frame; -1 means none yet, so the first
     * blink check fails the 0.9 test and only stores the values.
     */
    public float leftEyeOpenProbability = -1.0f;
    public float rightEyeOpenProbability = -1.0f;
    /**
     * hasSmiled only ever becomes true, while headStraight is recomputed on each successful
     * detection.
     */
    public boolean hasSmiled = false;
    public boolean headStraight = false;
    public boolean hasBlinked = false;
    public float smileProbability = 0.0f;

    public ArrayList<Face> detectedFaces = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_face);
        if (getIntent() != null) {
            photoFile = (File) getIntent().getExtras().get("file");
            cameraFacing = getIntent().getStringExtra("CameraFacing");
            whichModule = getIntent().getStringExtra("WhichModule");
        }
        previewView = findViewById(R.id.previewView);
        cameraSwitchButton = findViewById(R.id.camera_switch_btn);
        statusMessage = findViewById(R.id.statusMsg);
        previewBorderView = findViewById(R.id.preview_border_view);
        ImageView tempImageView = findViewById(R.id.temp_img);
        previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle));
        // "front" in any case selects the front camera; every other value selects the back one.
        if (cameraFacing.equalsIgnoreCase("front")) {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        } else {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        }
        if (whichModule.equalsIgnoreCase("StudentAtt")) {
            throw new NullPointerException();
        }
        //..........Build the face detector...............//
        faceDetectorOptions = new FaceDetectorOptions.Builder()
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                .setMinFaceSize(0.1f)
                .build();

        // Obtain the shared camera provider, initialising it on first use
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main thread once the provider is ready. Nothing can be bound
        // earlier, because bindCameraUseCases calls methods on cameraProvider.
        cameraProviderFuture.addListener(new CameraProviderListener(this), ContextCompat.getMainExecutor(this));
        //the below code is used for switching camera when app is running to front to back and vice versa
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                // Any exception from switching or rebinding is caught and dropped, so the click
                // then leaves the screen as it was.
                try {
                    if (cameraSelector != null) {
                        // The back camera flips to the front one and the front camera to the back
                        // one. The use cases are rebound either way.
                        if (cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_BACK) {
                            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                        } else if (cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_FRONT) {
                            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                        }
                    }
                    bindCameraUseCases();
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing here releases the current detector; the analyzer builds a fresh one on the next
        // frame, so detection resumes when frames flow again.
        if (faceDetector != null) {
            faceDetector.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops orientation callbacks, which would otherwise keep calling setTargetRotation on
        // imageCapture after the activity is gone.
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    /**
     * Needs previewView and cameraProvider to be set first, since the use cases are bound at the
     * end through bindCameraUseCases.
     */
    public void startCamera() {
        preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
        // Favours a fast shutter over image quality, so the photo is taken close to the moment the
        // checks pass.
        captureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);

        imageCapture = captureBuilder.build();
        // Keeps the capture use case's target rotation in step with how the device is held, so the
        // saved photo follows the device orientation.
        orientationEventListener = new
                OrientationEventListener(getApplicationContext()) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        int rotation;
                        // The device angle is bucketed in 90° steps and counted the opposite way:
                        // 90→270, 180→180, 270→90, and 0 or 350→0. An unknown orientation (-1)
                        // also falls into the last bucket, giving 0.
                        if (orientation >= 45 && orientation < 135) {
                            rotation = Surface.ROTATION_270;
                        } else if (orientation >= 135 && orientation < 225) {
                            rotation = Surface.ROTATION_180;
                        } else if (orientation >= 225 && orientation < 315) {
                            rotation = Surface.ROTATION_90;
                        } else {
                            rotation = Surface.ROTATION_0;
                        }
                        // Apply the new target rotation to the image capture use case
                        imageCapture.setTargetRotation(rotation);
                    }
                };
        // On devices without an orientation sensor the listener stays off and capture keeps its
        // default rotation.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
        int width = 600;
        int height = 840;
        ImageAnalysis.Builder analysisBuilder = new ImageAnalysis.Builder();
        // Analysis asks for a 600x840 target resolution.
        analysisBuilder.setTargetResolution(new Size(width, height));
        // Frames that arrive while the previous proxy is still open are dropped. Only the newest
        // is delivered, so detection never queues up behind a slow frame.
        analysisBuilder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);

        imageAnalysis = analysisBuilder.build();
        // The analyzer and the detection callbacks run on the UI thread, which lets them update
        // statusMessage and the border view directly.
        Executor analysisExecutor = ContextCompat.getMainExecutor(this);
        ImageAnalysis.Analyzer analyzer = new ImageAnalysis.Analyzer() {
            @SuppressLint("RestrictedApi")
            @SuppressWarnings("ALL")
            @Override
            public void analyze(ImageProxy imageProxy) {
                @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.getImage();
                if (mediaImage != null) {
                    // The rotation is handed to ML Kit so faces are found upright whatever the
                    // sensor orientation; the Euler angles below are relative to that upright
                    // image.
                    int rotation = imageProxy.getImageInfo().getRotationDegrees();
                    InputImage image = InputImage.fromMediaImage(mediaImage, rotation);

                    // A new detector is built for every frame from the same options. It is kept in
                    // the field so that onPause and the capture path close the most recent one.
                    // The previous frame's detector is closed first.
                    if (faceDetector != null) {
                        faceDetector.close();
                    }
                    faceDetector = FaceDetection.getClient(faceDetectorOptions);
                    Task<List<Face>> result =
                            faceDetector.process(image)
                                    .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                                        @Override
                                        public void onSuccess(List<Face> faces) {
                                            // Reset before each result, so an earlier straight
                                            // frame cannot count toward the capture decision of
                                            // this one.
                                            headStraight = false;
                                            // Only a frame with exactly one face advances the
                                            // checks; two or more faces, or none, just show a
                                            // message and leave the flags untouched.
                                            if (faces.size() == 1) {
                                                // Task completed successfully
                                                for (Face face : faces) {
                                                    float rotY = face.getHeadEulerAngleY();
                                                    float rotZ = face.getHeadEulerAngleZ();
                                                    float rotX = face.getHeadEulerAngleX();
                                                    detectedFaces.add(face);
                                                    // All three probabilities must be present: the smile
                                                    // and the left and right eye values. Otherwise the
                                                    // frame is recorded and nothing else happens.
                                                    if (face.getLeftEyeOpenProbability() != null && face.getRightEyeOpenProbability() != null && face.getSmilingProbability() != null) {
                                                        //Smiling Probability
                                                        smileProbability = face.getSmilingProbability();

                                                        //for head tilt correction
                                                        if (rotY < -10 || rotY > 10 || rotX < -10 || rotX > 10 || rotZ < -10 || rotZ > 10) {
                                                            statusMessage.setText(getResources().getString(R.string.please_keep_your_head_straight));
                                                        } else {
                                                            // The prompt moves on to blinking only after a smile
                                                            // has been seen on an earlier or the current frame.
                                                            if (!hasSmiled) {
                                                                statusMessage.setText(getResources().getString(R.string.please_smile));
                                                            } else {
                                                                statusMessage.setText(getResources().getString(R.string.please_blink));
                                                            }
                                                        }

                                                        if (rotY >= -10 && rotY <= 10 && rotX >= -10 && rotX <= 10 && rotZ >= -10 && rotZ <= 10) {
                                                            headStraight = true;
                                                        }

                                                        // A smile needs a probability of at least 0.3: 0.35
                                                        // sets hasSmiled, 0.25 does not. Once set, it stays
                                                        // set for later frames.
                                                        if (smileProbability >= 0.3) {
                                                            hasSmiled = true;
                                                        }

                                                        // A blink is a nearly closed eye right after a frame with both eyes open
                                                        if (hasSmiled && !hasBlinked) {
                                                            float leftEye = face.getLeftEyeOpenProbability();
                                                            float rightEye = face.getRightEyeOpenProbability();

                                                            // For example, if the previous frame had 0.95 and
                                                            // 0.97 and this one has left 0.05, hasBlinked
                                                            // becomes true. If this one has 0.5 and 0.5, the
                                                            // values are stored without a blink. The next frame
                                                            // is then compared against 0.5, so it cannot count
                                                            // as a blink until both eyes read above 0.9 again.
                                                            if (leftEyeOpenProbability > 0.9 && rightEyeOpenProbability > 0.9) {
                                                                if ((leftEye < 0.09) || (rightEye < 0.09)) {
                                                                    hasBlinked = true;
                                                                } else {
                                                                    hasBlinked = false;
                                                                }
                                                                leftEyeOpenProbability = leftEye;
                                                                rightEyeOpenProbability = rightEye;
                                                            } else {
                                                                leftEyeOpenProbability = leftEye;
                                                                rightEyeOpenProbability = rightEye;
                                                            }
                                                        }

                                                        // The non-short-circuit & gives the same result as
                                                        // && here, since both operands are plain booleans.
                                                        // All three conditions must hold on the same frame.
                                                        if (hasBlinked == true && hasSmiled & headStraight) {
                                                            //unbind use case
                                                            cameraProvider.unbind(imageAnalysis);
                                                            // The detector is closed here because no more frames
                                                            // will be analyzed after the unbind.
                                                            faceDetector.close();
                                                            statusMessage.setText(getResources().getString(R.string.capturing_photo_dont_move));
                                                            previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle_green));
                                                            if (photoFile != null) {
                                                                // The photo is written straight to photoFile, and
                                                                // the outcome goes to ImageSavedCallback on the main
                                                                // thread.
                                                                imageCapture.takePicture(
                                                                        new ImageCapture.OutputFileOptions.Builder(photoFile).build(),
                                                                        ContextCompat.getMainExecutor(CaptureFaceActivity.this),
                                                                        new ImageSavedCallback(CaptureFaceActivity.this));
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (faces.size() > 1) {
                                                // With several faces, the liveness flags from
                                                // earlier frames are kept; only the message changes.
                                                statusMessage.setText(getResources().getString(R.string.only_one_person_should_be_in_frame));
                                            } else {
                                                statusMessage.setText(getResources().getString(R.string.please_be_in_frame));
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                        }
                                    });
                    // The complete listener fires after either success or failure. The proxy is
                    // therefore closed once detection ends, which lets the next frame be delivered
                    // under the keep-only-latest strategy.
                    result.addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                        @Override
                        public void onComplete(Task<List<Face>> task) {
                            mediaImage.close();
                            imageProxy.close();
                        }
                    });
                }
            }
        };
        // Set the analyzer on the image analysis use case
        imageAnalysis.setAnalyzer(analysisExecutor, analyzer);
        bindCameraUseCases();
    }

    /**
     * Every bound use case is removed first, so calling this again with a new cameraSelector
     * rebinds cleanly. It uses the preview, analysis and capture use cases built by startCamera
     * and must not run before them.
     */
    public final void bindCameraUseCases() {
        cameraProvider.unbindAll();
        // The viewport taken from the preview view makes the grouped use cases share the crop that
        // the user actually sees.
        ViewPort viewPort = previewView.getViewPort();
        List<UseCase> cameraList = new ArrayList<>();
        cameraList.add(preview);
        cameraList.add(imageAnalysis);
        cameraList.add(imageCapture);
        if (whichModule.equalsIgnoreCase("StudentAtt")) {
            // This branch binds only capture and preview, so no analysis frames arrive and the
            // liveness checks never run.
            cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview);
        } else {
            // Grouping with the viewport keeps the preview, analysis and capture aligned to the
            // same visible region.
            UseCaseGroup.Builder groupBuilder = new UseCaseGroup.Builder().setViewPort(viewPort);
            for (UseCase useCase : cameraList) {
                groupBuilder.addUseCase(useCase);
            }
            cameraProvider.bindToLifecycle(this, cameraSelector, groupBuilder.build());
        }
    }
}
