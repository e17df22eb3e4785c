/*
 * Runs a timed camera screen that looks for exactly one face in live frames and judges whether the
 * cropped face is real. onResume picks the lens from the "CameraFacing" extra and waits for the
 * camera provider; setupUseCases then builds preview, capture and analysis use cases, and
 * bindCamera binds them as one group. Each analysed frame starts an RxJava chain that runs on the
 * io scheduler, delivers on the main thread and is tracked in the shared disposables. The static
 * helpers detectFace (frame to face crop) and checkLiveness (crop to real or not) hold the model
 * work. A 17-second countdown stops analysis in its last two seconds and then ends the activity
 * with RESULT_CANCELED.
 */
package com.dorvevan.gswsattendance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import com.google.common.util.concurrent.ListenableFuture;

import com.dorvevan.R;
import com.dorvevan.util.CustomException;

import app.core.ImageHolder;
import app.core.ImagePlaneCopier;

import app.vision.AntiSpoofClassifier;
import app.vision.FaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.gpu.CompatibilityList;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.label.Category;
import org.tensorflow.lite.support.model.Model;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

@SuppressLint("RestrictedApi")
public class CameraActivityWithAntiSpoofing extends AppCompatActivity {

    public Preview preview;
    public ImageAnalysis imageAnalysis;
    public ProcessCameraProvider cameraProvider;
    public PreviewView previewView;

    public View previewBorderView;
    public TextView statusMessage;
    public ImageCapture imageCapture;

    public ListenableFuture<ProcessCameraProvider> cameraFuture;
    /**
     * Changed by the switch button and reset from cameraFacing on every onResume, so a switch made
     * with the button does not survive a pause and resume.
     */
    @SuppressLint("RestrictedApi")
    public CameraSelector lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;

    public ImageView cameraSwitchButton;

    public String cameraFacing = "";

    // Tracks the device orientation to update the target rotation of the use cases
    public OrientationEventListener orientationListener;
    /**
     * Holds a Surface.ROTATION_* constant derived from the sensor angle, not the display's own
     * rotation.
     */
    public int displayRotation = 0;

    public File imageFile;

    public CountDownTimer timeoutTimer;

    /**
     * Holds one subscription per analysed frame; it is cleared in onPause and by the timer so that
     * no late frame result reaches the screen.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Side of the square detector input; 640 x 640 pixels x 3 channels x 4 bytes gives a
     * 4,915,200-byte input buffer.
     */
    public final int DETECTION_IMAGE_SIZE = 640;
    /**
     * Side of the square bitmap the face crop is scaled to before classification.
     */
    public final int ANTI_SPOOF_IMAGE_SIZE = 300;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_with_anti_spoofing);


        // Reads the target file and the lens choice from the launching intent; the "WhichModule"
        // value is read but not kept.
        if (getIntent() != null) {
            imageFile = (File) getIntent().getExtras().get("file");
            cameraFacing = getIntent().getStringExtra("CameraFacing");
            getIntent().getStringExtra("WhichModule");
        }


        //Initialize things
        previewView = findViewById(R.id.previewView);
        cameraSwitchButton = findViewById(R.id.camera_switch_btn);
        statusMessage = findViewById(R.id.statusMsg);
        previewBorderView = findViewById(R.id.preview_border_view);
        findViewById(R.id.temp_img);


        // Neutral border; the timer swaps in the red variant during its final two seconds.
        previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle));

        //Allows the user to switch between front and back camera.
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {


                try {
                    //This changes the lens facing between front and back camera
                    if (lensFacing != null) {
                        // getLensFacing() returns an Integer, so intValue() unboxes it; a null
                        // selector is left as it is and simply rebound.
                        if (lensFacing.getLensFacing().intValue() == CameraSelector.LENS_FACING_BACK) {
                            // Back camera selected, switch to the front one
                            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA;
                        } else if (lensFacing.getLensFacing().intValue() == CameraSelector.LENS_FACING_FRONT) {
                            // Front camera selected, switch to the back one
                            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;
                        }
                    }

                    // bindCamera unbinds everything first, so the same use cases move to the new
                    // lens. Any exception here is swallowed and leaves the previous state.
                    bindCamera();


                } catch (Exception e) {
                }
            }
        });

        //Used for finding the device orientation.
        orientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                // Maps the sensor angle to the opposite quarter turn, e.g. 90 gives ROTATION_270
                // and 270 gives ROTATION_90. Angles from 315 to 44, and ORIENTATION_UNKNOWN (-1),
                // fall to ROTATION_0.
                if (angle >= 45 && angle < 135) {
                    displayRotation = Surface.ROTATION_270;
                } else if (angle >= 135 && angle < 225) {
                    displayRotation = Surface.ROTATION_180;
                } else if (angle >= 225 && angle < 315) {
                    displayRotation = Surface.ROTATION_90;
                } else {
                    displayRotation = Surface.ROTATION_0;
                }
                // Update target rotation when orientation is changed
                if (imageCapture != null) {
                    // The target rotation sets the rotation degrees reported with each frame,
                    // which detectFace uses to turn the bitmap upright.
                    imageCapture.setTargetRotation(displayRotation);
                }
                // Update the target rotation of the image analysis as well
                if (imageAnalysis != null) {
                    imageAnalysis.setTargetRotation(displayRotation);
                }
            }
        };

        // 17 seconds with one-second ticks. Ticks with at most 2000 ms left (about the last two)
        // stop the analysis, and onFinish returns RESULT_CANCELED. The countdown is not cancelled
        // in onPause, so it keeps running while the activity is paused.
        timeoutTimer = new CountDownTimer(17000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 2000) {
                    // Disposing pending frame chains before unbinding keeps a result in flight
                    // from overwriting the failure message.
                    disposables.clear();
                    if (cameraProvider != null)
                        cameraProvider.unbind(imageAnalysis);
                    statusMessage.setText("Unable to detect liveliness. Please capture again.");
                    previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle_red));
                } else {
                    previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle));
                }
            }

            public void onFinish() {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        };
        timeoutTimer.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling prevents onFinish from calling setResult and finish after the activity is
        // gone.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Releases the camera and drops pending frame work; onResume rebuilds and rebinds
        // everything.
        if (orientationListener != null && orientationListener.canDetectOrientation())
            orientationListener.disable();
        if (cameraProvider != null)
            cameraProvider.unbindAll();
        disposables.clear();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // The lens comes from the intent extra on every resume, overriding any earlier switch made
        // with the button.
        if (cameraFacing.equalsIgnoreCase("front")) {
            lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA;
        } else {
            lensFacing = CameraSelector.DEFAULT_BACK_CAMERA;
        }

        // Obtain the shared camera provider, creating its future on first use
        cameraFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main thread. A failure while getting the provider or building
        // the use cases is swallowed, which leaves the camera unbound.
        cameraFuture.addListener(() -> {

            try {
                cameraProvider = cameraFuture.get();
                setupUseCases();
            } catch (Exception e) {

            }
        }, ContextCompat.getMainExecutor(this));

        if (orientationListener != null && orientationListener.canDetectOrientation())
            orientationListener.enable();

    }


    public final void setupUseCases() {
        // Preview with a fixed target resolution
        Preview.Builder previewBuilder = new Preview.Builder();
        // Preview and analysis request the same 600 x 840 resolution, but CameraX may choose a
        // nearby supported size, so detectFace reads the real frame size from each ImageProxy.
        Size previewSize = new Size(600, 840);
        previewBuilder.setTargetResolution(previewSize);
        preview = previewBuilder.build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Image capture with capture mode 1
        ImageCapture.Builder captureBuilder = new ImageCapture.Builder();
        captureBuilder.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY);
        imageCapture = captureBuilder.build();

        // Image analysis with a fixed target resolution and backpressure strategy 0
        ImageAnalysis.Builder builder = new ImageAnalysis.Builder();
        Size analysisSize = new Size(600, 840);
        builder.setTargetResolution(analysisSize);
        // With this strategy CameraX delivers no new frame until the current ImageProxy is closed.
        // The analysis rate therefore depends on when the chain's consumers close the image passed
        // to them.
        builder.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);

        // A target aspect ratio and a target resolution must not both be set
        ImageAnalysis analysis = builder.build();
        imageAnalysis = analysis;

        Executor executor = ContextCompat.getMainExecutor(this);
        // The analyzer only assembles the chain, so it stays light on the main executor.
        // subscribeOn(io) moves the model work off the main thread, and observeOn(mainThread) lets
        // the consumers touch views. Both the result consumer and the error consumer receive the
        // frame.
        ImageAnalysis.Analyzer analyzer = image -> {
            CameraSourceSubscriber source = new CameraSourceSubscriber(this, image);
            CameraResultMapper mapper = new CameraResultMapper(this);
            Observable<ImageHolder> mapped = Observable.create(source).flatMap(mapper);
            Scheduler scheduler = Schedulers.io();
            Objects.requireNonNull(scheduler, "scheduler is null");
            Observable<ImageHolder> observed = mapped.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread());
            Disposable observer = observed.subscribe(new CameraResultConsumer(this, image), new CameraErrorConsumer(image));
            // Registering the subscription lets onPause and the timer dispose of it.
            disposables.add(observer);
        };

        // Register the analyzer with its executor
        analysis.setAnalyzer(executor, analyzer);
        bindCamera();

    }


    public final void bindCamera() {
        try {
            // Unbinding first lets the same use case instances be bound again, for example with a
            // different lens.
            cameraProvider.unbindAll();

            ViewPort viewPort = previewView.getViewPort();

            ArrayList list = new ArrayList<>();
            list.add(preview);
            list.add(imageAnalysis);
            list.add(imageCapture);

            // Grouping with the preview's viewport gives all three use cases the same visible
            // crop.
            UseCaseGroup.Builder groupBuilder = new UseCaseGroup.Builder().setViewPort(viewPort);
            for (Object useCase : list) {
                groupBuilder.addUseCase((UseCase) useCase);
            }
            UseCaseGroup group = groupBuilder.build();
            // Any failure, such as no camera matching the selector, shows a toast and ends the
            // activity with RESULT_CANCELED.
            cameraProvider.bindToLifecycle(
                    this,
                    lensFacing, group);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Something_went_wrong_Please_Try_again), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }

    }

    /**
     * Converts the YUV_420_888 frame into an upright bitmap and runs the detector on a normalised
     * 640 x 640 copy. It accepts only frames with exactly one score above 0.75, then crops that
     * face from the full-size bitmap using the first box. Rejections come back with enabled false
     * and a message in label; model errors are rethrown.
     */
    public static ImageHolder detectFace(CameraActivityWithAntiSpoofing activity, ImageProxy image) throws IOException, CustomException {
        int width = image.getWidth();
        int height = image.getHeight();
        int rotationDegrees = image.getImageInfo().getRotationDegrees();

        // Get the YUV frame.
        Image.Plane[] planes = image.getImage().getPlanes();
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();

        int len = imageWidth * imageHeight;
        // NV21 holds a full Y plane followed by interleaved VU at a quarter of that size each. For
        // a 640 x 480 frame, len is 307200 and the array is 460800 bytes.
        byte[] nv21Bytes = new byte[len / 4 * 2 + len];
        final ByteBuffer uBuffer = planes[1].getBuffer();
        final ByteBuffer vBuffer = planes[2].getBuffer();

        // Check whether the V and U planes overlap as one interleaved NV21 buffer
        final int position = vBuffer.position();
        final int limit = uBuffer.limit();
        vBuffer.position(position + 1);
        uBuffer.limit(limit - 1);

        boolean isInterleaved = vBuffer.remaining() == (2 * len / 4 - 2) && vBuffer.compareTo(uBuffer) == 0;
        vBuffer.position(position);
        uBuffer.limit(limit);
        if (isInterleaved) {
            // Y plane
            final ByteBuffer yBuffer = planes[0].getBuffer();
            yBuffer.get(nv21Bytes, 0, len);

            final ByteBuffer cbBuffer = planes[1].getBuffer();
            final ByteBuffer crBuffer = planes[2].getBuffer();
            // One V byte goes first; the U view then continues the VU pairs in memory, so V plus
            // len/2 - 1 bytes of U fill the whole chroma area in NV21 order.
            crBuffer.get(nv21Bytes, len, 1);
            cbBuffer.get(nv21Bytes, len + 1, 2 * len / 4 - 1);

        } else {
            // Copy Y, then U and V interleaved as VU
            ImagePlaneCopier.copyPlane(planes[0], imageWidth, imageHeight, nv21Bytes, 0, 1);
            ImagePlaneCopier.copyPlane(planes[1], imageWidth, imageHeight, nv21Bytes, len + 1, 2);
            ImagePlaneCopier.copyPlane(planes[2], imageWidth, imageHeight, nv21Bytes, len, 2);
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(nv21Bytes);
        byteBuffer.rewind();
        int bufferSize = byteBuffer.limit();
        byte[] nv21Copy = new byte[bufferSize];
        byteBuffer.get(nv21Copy, 0, bufferSize);


        Bitmap bitmap = null;
        Bitmap photo = null;
        try {
            YuvImage yuvImage = new YuvImage(nv21Copy, ImageFormat.NV21, width, height, null);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 80 over the whole frame is the route from NV21 to a decodable
            // Bitmap.
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            photo = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            matrix.postScale(1, 1);
            bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            // createBitmap can return its source when the matrix changes nothing (rotation 0). The
            // source is recycled only when a new bitmap was made.
            if (bitmap != photo) {
                photo.recycle();
            }
        } catch (Exception e) {
            Log.e("VisionProcessorBase", "Error: " + e.getMessage());
            bitmap = null;
        }
        int size = activity.DETECTION_IMAGE_SIZE;
        // The square resize stretches the frame, but box values are fractions, so they map back
        // onto the unscaled bitmap's own width and height.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        ImageHolder imageHolder = new ImageHolder(bitmap, false);
        try {
            // An instance of the model
            FaceDetector faceDetector = FaceDetector.create(activity.getApplicationContext());


            // Creates inputs for reference.
            TensorBuffer inputTensor = TensorBuffer.createFixedSize(new int[]{1,
                    size, size,
                    3}, DataType.FLOAT32);
            ByteBuffer inputBuffer = ByteBuffer.allocateDirect(size * 4 * size * 3);
            inputBuffer.order(ByteOrder.nativeOrder());

            // get 1D array of the scaled image's pixels
            int[] pixels = new int[size * size];
            scaledBitmap.getPixels(pixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

            // iterate over pixels, extract and normalize R, G, and B values. Add to bytebuffer.
            int pixel = 0;
            for (int i = 0; i < size; ++i) {
                for (int j = 0; j < size; ++j) {
                    final int val = pixels[pixel++];
                    // Maps each channel from 0..255 to -1..1 via (v - 127.5) / 127.5, e.g. 0 gives
                    // -1.0, 255 gives 1.0 and 128 gives about 0.0039. Values are written R, G, B
                    // per pixel in row order, matching the [1, size, size, 3] shape.
                    inputBuffer.putFloat(((((val >> 16) & 0xFF) - (float) 127.5) * ((float) 0.00784313725490196)));
                    inputBuffer.putFloat(((((val >> 8) & 0xFF) - (float) 127.5) * ((float) 0.00784313725490196)));
                    inputBuffer.putFloat((((val & 0xFF) - (float) 127.5) * ((float) 0.00784313725490196)));
                }
            }

            inputTensor.loadBuffer(inputBuffer);

            // Runs model inference and gets result.
            FaceDetector.DetectionOutputs outputs = faceDetector.detect(inputTensor);
            // The detector is created and closed for every frame.
            faceDetector.close();

            TensorBuffer scores = outputs.scores;
            TensorBuffer locations = outputs.locations;

            // Group the first 40 values into 10 boxes of 4 coordinates
            List<List<Float>> boxes = new ArrayList<>();
            // Reads 40 values from the locations output. Only the first group of four is used later,
            // as top, left, bottom and right fractions.
            for (int i = 0, k = 0; i < 10; i++) {
                // k carries across groups, so group i takes indexes 4i to 4i + 3; the locations
                // output must hold at least 40 values.
                int end = k + 4;
                List<Float> box = new ArrayList<>();
                for (; k < end; k++) {
                    box.add(locations.getFloatArray()[k]);
                }
                boxes.add(box);
            }

            int faceCount = 0;
            for (int i = 0; i < scores.getFloatArray().length; ++i) {
                // Each value above 0.75 in the scores output counts as one face. Zero faces and
                // more than one face are rejected below.
                final float faceFound = scores.getFloatArray()[i] > 0.75 ? 1.0f : 0.0f;

                faceCount += faceFound;
            }


            if (faceCount == 0) {
                imageHolder.enabled = false;
                imageHolder.label = "Please be in the frame";
            } else if (faceCount > 1) {
                imageHolder.enabled = false;
                imageHolder.label = "Only one person should be in the frame";
            } else {

                // Top and left are clamped to at least 1, bottom and right to the bitmap size. On
                // a 480 x 640 bitmap, fractions 0.2, 0.25, 0.7, 0.75 give top 128, left 120,
                // bottom 448, right 360, a 240 x 320 crop.
                int top = (int) Math.max(1, boxes.get(0).get(0) * bitmapHeight);
                int left = (int) Math.max(1, boxes.get(0).get(1) * bitmapWidth);
                int bottom = (int) Math.min(bitmapHeight, boxes.get(0).get(2) * bitmapHeight);
                int right = (int) Math.min(bitmapWidth, boxes.get(0).get(3) * bitmapWidth);

                Rect faceRect = new Rect(left, top, right, bottom);


                //To crop the detected face from the original image
                Bitmap faceCrop = Bitmap.createBitmap(
                        bitmap,
                        faceRect.left,
                        faceRect.top,
                        right - left,
                        bottom - top);

                imageHolder.bitmap = faceCrop;
                imageHolder.label = "";
                imageHolder.enabled = true;
            }
            return imageHolder;
        } catch (Exception exception) {
            imageHolder.enabled = false;
            throw exception;
        }
    }

    /**
     * Scales the face crop to 300 x 300 and classifies it, using the GPU when the compatibility
     * list allows and four CPU threads otherwise. It sets holder.selected to true only when the
     * higher-scoring of the first two categories is labelled "real", ignoring case.
     */
    public static void checkLiveness(CameraActivityWithAntiSpoofing activity, ImageHolder holder) throws IOException {
        Bitmap faceBitmap = holder.bitmap;
        faceBitmap = Bitmap.createScaledBitmap(faceBitmap, activity.ANTI_SPOOF_IMAGE_SIZE, activity.ANTI_SPOOF_IMAGE_SIZE, true);
        Model.Options options;
        CompatibilityList compatList = new CompatibilityList();
        // Choose the model options depending on GPU delegate support
        if (compatList.isDelegateSupportedOnThisDevice()) {
            Model.Options.Builder builder = new Model.Options.Builder();
            builder.setDevice(Model.Device.GPU);
            options = builder.build();
        } else {
            Model.Options.Builder builder = new Model.Options.Builder();
            builder.setNumThreads(4);
            options = builder.build();
        }
        try {
            Context applicationContext = activity.getApplicationContext();
            // The classifier is created and closed on each call, so nothing is shared between
            // frames.
            AntiSpoofClassifier classifier = new AntiSpoofClassifier(applicationContext, options);
            TensorImage image = new TensorImage();
            image.load(faceBitmap);
            List<Category> probabilities = classifier.classify(image).getCategories();
            classifier.close();
            // Needs at least two categories; on equal scores the second one wins.
            Category result = probabilities.get(0).getScore() > probabilities.get(1).getScore() ? probabilities.get(0) : probabilities.get(1);
            holder.selected = result != null && result.getLabel().equalsIgnoreCase("real");
        } catch (IOException exception) {
            // Only IOException is logged and rethrown here; any other exception leaves the method
            // uncaught.
            exception.printStackTrace();
            throw exception;
        }
    }



}
