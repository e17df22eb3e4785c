package com.dorvevan.gswsattendance;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.LifecycleCameraRepository;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import c.d.b.b2;
import c.d.b.d2;
import c.d.b.h3;
import c.d.b.j2;
import c.d.b.j3;
import c.d.b.l3.b1;
import c.d.b.l3.c1;
import c.d.b.l3.h1;
import c.d.b.l3.k2;
import c.d.b.l3.n2.m.e_2;
import c.d.b.l3.n2.m.g_2;
import c.d.b.l3.o0;
import c.d.b.l3.p1;
import c.d.b.l3.x0;
import c.d.b.n2;
import c.d.b.q2;
import c.d.b.y2;
import c.d.c.f_2;

import com.dorvevan.R;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;

import e.b.f.b.b.c_2;
import e.b.f.b.b.d_2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

/**
 * This activity checks a single face in the camera stream for a straight head, a smile and then a
 * blink. Once all three are seen, it saves a photo to the file passed in the intent.
 */
public class CaptureFaceActivity extends AppCompatActivity {
    //CameraX
    public b2 cameraSelector = b2.c;
    public d_2 faceDetectorOptions;
    public c_2 faceDetector;
    public PreviewView previewView;
    public ImageView cameraSwitchButton;
    public y2 preview;
    public f_2 cameraProvider;
    public ListenableFuture<f_2> cameraProviderFuture;
    public n2 imageCapture;
    public File photoFile;
    public j2 imageAnalysis;
    public TextView statusMessage;
    public String cameraFacing = "";
    public String whichModule = "";
    public View previewBorderView;
    public OrientationEventListener orientationEventListener;

    /**
     * These are the previous frame's eye-open probabilities. -1 means no frame has been seen yet,
     * which fails the 0.9 test, so the first frame can never count as a blink.
     */
    public float leftEyeOpenProbability = -1.0f;
    public float rightEyeOpenProbability = -1.0f;
    public boolean hasSmiled = false;
    public boolean headStraight = false;
    public boolean hasBlinked = false;
    public float smileProbability = 0.0f;

    /**
     * One face is added for every single-face frame; this class never clears the list.
     */
    public ArrayList<e.b.f.b.b.a_2> detectedFaces = new ArrayList<>();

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
        // "front" in any case selects b2.b; every other value selects b2.c.
        if (cameraFacing.equalsIgnoreCase("front")) {
            cameraSelector = b2.b;
        } else {
            cameraSelector = b2.c;
        }
        if (whichModule.equalsIgnoreCase("StudentAtt")) {
            throw new NullPointerException();
        }
        //..........Build the face detector...............//
        faceDetectorOptions = new d_2(2, 1, 2, 2, false, 0.1f, null);

        // Obtain the shared camera provider, initialising it on first use
        f_2 provider = f_2.g;
        ListenableFuture providerInitFuture;
        // The lock makes sure only the first caller creates the initialisation future; later calls
        // reuse provider.b.
        synchronized (provider.a) {
            providerInitFuture = provider.b;
            if (providerInitFuture == null) {
                d2 cameraX = new d2(this, null);
                providerInitFuture = c.e.a_2.d(new c.d.c.b_2(provider, cameraX));
                provider.b = providerInitFuture;
            }
        }
        cameraProviderFuture = g_2.j(providerInitFuture,
                new c.d.b.l3.n2.m.f_2(new c.d.c.c_2(CaptureFaceActivity.this)), c.b.a_2.j());
        ((e_2) cameraProviderFuture).g(new CameraProviderListener(this), ContextCompat.getMainExecutor(this));
        //the below code is used for switching camera when app is running to front to back and vice versa
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View view) {
                try {
                    if (cameraSelector != null) {
                        // The selector flips on c(): 1 gives b2.b and 0 gives b2.c. Any other
                        // value leaves it as it is, and the use cases are rebound either way.
                        if (cameraSelector.c().intValue() == 1) {
                            cameraSelector = b2.b;
                        } else if (cameraSelector.c().intValue() == 0) {
                            cameraSelector = b2.c;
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
        // The next analysed frame builds a fresh detector, so closing this one does not stop
        // analysis after resume.
        if (faceDetector != null) {
            faceDetector.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    public void startCamera() {
        preview = new y2.b_2().e();
        preview.E(previewView.getSurfaceProvider());
        n2.f_2 builder = new n2.f_2();
        builder.a.F(c1.z, x0.c_2.OPTIONAL, 1);

        imageCapture = builder.e();
        orientationEventListener = new
                OrientationEventListener(getApplicationContext()) {
                    @Override
                    public void onOrientationChanged(int orientation) {
                        boolean rotationChanged = true;
                        int rotation;
                        // The device angle is bucketed in 90° steps and counted the opposite way:
                        // 90→3, 180→2, 270→1, and 0 or 350→0. An unknown orientation (-1) also
                        // falls into the last bucket, giving 0.
                        if (orientation >= 45 && orientation < 135) {
                            rotation = 3;
                        } else if (orientation >= 135 && orientation < 225) {
                            rotation = 2;
                        } else if (orientation >= 225 && orientation < 315) {
                            rotation = 1;
                        } else {
                            rotation = 0;
                        }
                        // Apply the new target rotation to the image capture use case
                        n2 capture = imageCapture;
                        // oldRotation defaults to 0 and is kept so that capture.r can be adjusted
                        // by the change once the config has been rebuilt. A value of -1 from B(-1)
                        // means no target rotation is set.
                        int oldRotation = ((h1) capture.f).B(0);
                        int currentTargetRotation = ((h1) capture.f).B(-1);
                        // If the target already matches, the config is left alone and capture.r is
                        // not touched.
                        if (currentTargetRotation != -1 && currentTargetRotation == rotation) {
                            rotationChanged = false;
                        } else {
                            k2.a_2 configBuilder = capture.h(capture.e_4);
                            h1 currentConfig = (h1) configBuilder.d();
                            int previousRotation = currentConfig.B(-1);
                            if (previousRotation == -1 || previousRotation != rotation) {
                                ((h1.a_2) configBuilder).a(rotation);
                            }
                            if (previousRotation != -1 && rotation != -1 && previousRotation != rotation) {
                                int previousDegrees = c.b.a_2.D(previousRotation);
                                // A difference whose remainder modulo 180 is 90 (for example 90 or
                                // 270) swaps the stored resolution's width and height, so 1280x720
                                // becomes 720x1280.
                                if (Math.abs(c.b.a_2.D(rotation) - previousDegrees) % 180 == 90) {
                                    Size resolution = currentConfig.w(null);
                                    if (resolution != null) {
                                        ((h1.a_2) configBuilder).b(new Size(resolution.getHeight(), resolution.getWidth()));
                                    }
                                }
                            }
                            capture.e_4 = configBuilder.d();
                            o0 camera = capture.a();
                            if (camera == null) {
                                // If a() returns no camera, the new config is used directly.
                                // Otherwise it is combined through j with the camera's f() and the
                                // stored d and h.
                                capture.f = capture.e_4;
                            } else {
                                capture.f = capture.j(camera.f(), capture.d, capture.h);
                            }
                        }
                        // capture.r is adjusted only when the rotation actually changed and r is
                        // already set.
                        if (rotationChanged && capture.r != null) {
                            int oldDegrees = c.b.a_2.D(oldRotation);
                            capture.r = c.b.a_2.p(Math.abs(c.b.a_2.D(rotation) - oldDegrees), capture.r);
                        }
                    }
                };
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable();
        }
        int width = 600;
        int height = 840;
        j2.c_2 builder2 = new j2.c_2(p1.D());
        // Analysis asks for a 600x840 target resolution. Resolution and aspect ratio exclude each
        // other, so the check below throws only if h1.e was also set on this builder.
        builder2.a.F(h1.h, x0.c_2.OPTIONAL, new Size(width, height));
        builder2.a.F(b1.z, x0.c_2.OPTIONAL, 0);
        if (builder2.a.d(h1.e, null) != null && builder2.a.d(h1.h, null) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }

        imageAnalysis = new j2(builder2.d());
        Executor analysisExecutor = ContextCompat.getMainExecutor(this);
        j2.a_2 analyzer = new j2.a_2() {
            @SuppressLint("RestrictedApi")
            @SuppressWarnings("ALL")
            @Override
            public void a(q2 imageProxy) {
                @SuppressLint("UnsafeOptInUsageError") Image mediaImage = imageProxy.C();
                if (mediaImage != null) {
                    int rotation = imageProxy.m().d();
                    long timestampMs = SystemClock.elapsedRealtime();
                    e.b.f.b.a.a_2 image;
                    int byteBufferLength = 0;
                    Preconditions.checkNotNull(mediaImage, "Please provide a valid image");
                    // Only 0, 90, 180 and 270 pass the check below; any other rotation throws.
                    boolean isValidRotation = rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270;
                    if (!isValidRotation) {
                        if (rotation == 270) {
                            isValidRotation = true;
                            rotation = 270;
                        } else {
                            isValidRotation = false;
                        }
                    }
                    Preconditions.checkArgument(
                            isValidRotation,
                            "Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
                    Preconditions.checkArgument(
                            mediaImage.getFormat() == ImageFormat.JPEG || mediaImage.getFormat() == ImageFormat.YUV_420_888,
                            "Only JPEG and YUV_420_888 are supported now");
                    Image.Plane[] planes = mediaImage.getPlanes();
                    // JPEG frames are decoded and rotated in pixels, then handed over with
                    // rotation 0. YUV frames keep their pixels and pass the rotation as metadata
                    // instead.
                    if (mediaImage.getFormat() == ImageFormat.JPEG) {
                        byteBufferLength = mediaImage.getPlanes()[0].getBuffer().limit();
                        Preconditions.checkArgument(
                                mediaImage.getFormat() == ImageFormat.JPEG,
                                "Only JPEG and YUV_420_888 are supported now");
                        Image.Plane[] jpegPlanes = mediaImage.getPlanes();
                        if (jpegPlanes == null || jpegPlanes.length != 1) {
                            throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
                        }
                        ByteBuffer buffer = jpegPlanes[0].getBuffer();
                        // The buffer is rewound so that the whole JPEG is copied even if an
                        // earlier reader moved its position.
                        buffer.rewind();
                        int remaining = buffer.remaining();
                        byte[] convertedBytes = new byte[remaining];
                        buffer.get(convertedBytes);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(convertedBytes, 0, remaining);
                        int width = mediaImage.getWidth();
                        int height = mediaImage.getHeight();
                        if (rotation == 0) {
                            image = new e.b.f.b.a.a_2(
                                    Bitmap.createBitmap(bitmap, 0, 0, width, height), 0);
                        } else {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(rotation);
                            image = new e.b.f.b.a.a_2(
                                    Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true), 0);
                        }
                    } else {
                        for (Image.Plane plane : planes) {
                            if (plane.getBuffer() != null) {
                                plane.getBuffer().rewind();
                            }
                        }
                        int width = mediaImage.getWidth();
                        int height = mediaImage.getHeight();

                        image = new e.b.f.b.a.a_2(mediaImage, width, height, rotation);
                        // The YUV_420_888 size is taken as the Y plane's limit times 3/2. For
                        // example, 307200 gives 460800.
                        byteBufferLength = ((mediaImage.getPlanes()[0].getBuffer().limit() * 3) / 2);
                    }

                    e.b.f.b.a.a_2.c(mediaImage.getFormat(), 5, timestampMs, mediaImage.getHeight(), mediaImage.getWidth(), byteBufferLength, rotation);

                    // A new detector is built for every frame from the same options. It is kept in
                    // the field so that onPause and the capture path close the most recent one.
                    // The previous frame's detector is closed first.
                    if (faceDetector != null) {
                        faceDetector.close();
                    }
                    faceDetector = e.b.a.c.a_2.t(faceDetectorOptions);
                    Task<List<e.b.f.b.b.a_2>> result =
                            faceDetector.M(image)
                                    .addOnSuccessListener(new OnSuccessListener<List<e.b.f.b.b.a_2>>() {
                                        @Override
                                        public void onSuccess(List<e.b.f.b.b.a_2> faces) {
                                            // Only headStraight is recomputed for every result.
                                            // hasSmiled and hasBlinked are never reset in this
                                            // class, so a smile on an earlier frame still counts
                                            // later.
                                            headStraight = false;
                                            // Only a frame with exactly one face advances the
                                            // checks. Zero faces or more than one only change the
                                            // status message.
                                            if (faces.size() == 1) {
                                                // Task completed successfully
                                                for (e.b.f.b.b.a_2 face : faces) {
                                                    float rotY = face.f;
                                                    float rotZ = face.h;
                                                    float rotX = face.g;
                                                    detectedFaces.add(face);
                                                    // All three probabilities must be present, since c()
                                                    // is used as the smile value and a() and b() as the
                                                    // left and right eye values. Otherwise the frame is
                                                    // recorded and nothing else happens.
                                                    if (face.a() != null && face.b() != null && face.c() != null) {
                                                        //Smiling Probability
                                                        smileProbability = face.c();

                                                        //for head tilt correction
                                                        if (rotY < -10 || rotY > 10 || rotX < -10 || rotX > 10 || rotZ < -10 || rotZ > 10) {
                                                            statusMessage.setText(getResources().getString(R.string.please_keep_your_head_straight));
                                                        } else {
                                                            if (!hasSmiled) {
                                                                statusMessage.setText(getResources().getString(R.string.please_smile));
                                                            } else {
                                                                statusMessage.setText(getResources().getString(R.string.please_blink));
                                                            }
                                                        }

                                                        if (rotY >= -10 && rotY <= 10 && rotX >= -10 && rotX <= 10 && rotZ >= -10 && rotZ <= 10) {
                                                            headStraight = true;
                                                        }

                                                        // A smile probability of 0.3 or more latches
                                                        // hasSmiled.
                                                        if (smileProbability >= 0.3) {
                                                            hasSmiled = true;
                                                        }

                                                        // A blink is a nearly closed eye right after a frame with both eyes open
                                                        if (hasSmiled && !hasBlinked) {
                                                            float leftEye = face.a();
                                                            float rightEye = face.b();

                                                            // A blink needs both eyes above 0.9 on the previous
                                                            // single-face frame and either eye below 0.09 on
                                                            // this one. For example, 0.95/0.97 followed by
                                                            // 0.05/0.92 counts. The current values always become
                                                            // the previous ones, so each frame is compared only
                                                            // with the one before it.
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

                                                        // Capture starts on the first frame where the head
                                                        // is straight and a smile and a blink have both been
                                                        // recorded, in any earlier frames.
                                                        if (hasBlinked == true && hasSmiled & headStraight) {
                                                            //unbind use case
                                                            f_2 provider = cameraProvider;
                                                            h3[] useCases = {imageAnalysis};
                                                            Objects.requireNonNull(provider);
                                                            c.b.a_2.e();
                                                            LifecycleCameraRepository repository = provider.d;
                                                            List<h3> useCaseList = Arrays.asList(useCases);
                                                            synchronized (repository.a) {
                                                                for (LifecycleCameraRepository.a_2 key : repository.b.keySet()) {
                                                                    LifecycleCamera lifecycleCamera = repository.b.get(key);
                                                                    boolean hadUseCases = !lifecycleCamera.i().isEmpty();
                                                                    synchronized (lifecycleCamera.j) {
                                                                        // retainAll limits the removal to use cases the
                                                                        // adapter currently holds, as returned by q().
                                                                        ArrayList<h3> removable = new ArrayList<>(useCaseList);
                                                                        removable.retainAll(lifecycleCamera.l.q());
                                                                        lifecycleCamera.l.s(removable);
                                                                    }
                                                                    if (hadUseCases && lifecycleCamera.i().isEmpty()) {
                                                                        repository.f(lifecycleCamera.g());
                                                                    }
                                                                }
                                                            }
                                                            faceDetector.close();
                                                            statusMessage.setText(getResources().getString(R.string.capturing_photo_dont_move));
                                                            previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle_green));
                                                            // A photo is taken only when the intent supplied a
                                                            // file. The result goes to ImageSavedCallback on the
                                                            // main executor.
                                                            if (photoFile != null) {
                                                                imageCapture.H(
                                                                        new n2.m(photoFile, null, null, null, null, null),
                                                                        ContextCompat.getMainExecutor(CaptureFaceActivity.this),
                                                                        new ImageSavedCallback(CaptureFaceActivity.this));
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (faces.size() > 1) {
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
                    // Whether detection succeeds or fails, the Image and the proxy are closed
                    // here. CameraX delivers no further frames to the analyzer until the current
                    // ImageProxy is closed.
                    result.addOnCompleteListener(new OnCompleteListener<List<e.b.f.b.b.a_2>>() {
                        @Override
                        public void onComplete(Task<List<e.b.f.b.b.a_2>> task) {
                            mediaImage.close();
                            imageProxy.close();
                        }
                    });
                }
            }
        };
        // Set the analyzer on the image analysis use case
        synchronized (imageAnalysis.m) {
            c.d.b.k2 analyzerHandler = imageAnalysis.l;
            j2.a_2 wrappedAnalyzer = analyzer::a;
            synchronized (analyzerHandler.r) {
                analyzerHandler.a = wrappedAnalyzer;
                analyzerHandler.g = analysisExecutor;
            }
            if (imageAnalysis.n == null) {
                imageAnalysis.k();
            }
            imageAnalysis.n = analyzer;
        }
        bindCameraUseCases();
    }

    /**
     * First every use case is unbound from every camera, then the set is bound again to the
     * current cameraSelector. This runs at start and on every camera switch.
     */
    public final void bindCameraUseCases() {
        f_2 fixedCameraProvider = cameraProvider;
        // cameraProvider must already be set, otherwise this throws. A switch press before that
        // throws inside the click handler's try.
        Objects.requireNonNull(fixedCameraProvider);
        c.b.a_2.e();
        LifecycleCameraRepository fixedCameraProviderRepository = fixedCameraProvider.d;
        synchronized (fixedCameraProviderRepository.a) {
            for (LifecycleCameraRepository.a_2 key :
                    fixedCameraProviderRepository.b.keySet()) {
                LifecycleCamera lifecycleCamera =
                        fixedCameraProviderRepository.b.get(key);
                synchronized (lifecycleCamera.j) {
                    CameraUseCaseAdapter cameraUseCaseAdapter =
                            lifecycleCamera.l;
                    cameraUseCaseAdapter.s(cameraUseCaseAdapter.q());
                }
                fixedCameraProviderRepository.f(lifecycleCamera.g());
            }
        }
        j3 viewPort = previewView.getViewPort();
        List<h3> cameraList = new ArrayList<>();
        cameraList.add(preview);
        cameraList.add(imageAnalysis);
        cameraList.add(imageCapture);
        androidx.core.util.Preconditions.checkArgument(!cameraList.isEmpty(), "UseCase must not be empty.");
        // StudentAtt binds only imageCapture and preview, without a viewport. All other modules
        // bind preview, analysis and capture with the preview's viewport.
        if (whichModule.equalsIgnoreCase("StudentAtt")) {
            cameraProvider.a(this, cameraSelector, null, imageCapture, preview);
        } else {
            f_2 fixedCameraProvider1 = cameraProvider;
            Objects.requireNonNull(fixedCameraProvider1);
            fixedCameraProvider1.a(this, cameraSelector, viewPort, cameraList.toArray(new h3[0]));
        }
    }
}
