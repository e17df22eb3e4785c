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
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.e;
import androidx.camera.core.h_2;
import androidx.camera.core.impl.i_2;
import androidx.camera.core.impl.n_2;
import androidx.camera.core.internal.utils.ImageUtil;
import androidx.camera.core.k_2;
import androidx.camera.core.m_2;
import androidx.camera.view.PreviewView;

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

import org.tensorflow.lite.gpu.CompatibilityList;
import org.tensorflow.lite.support.label.Category;

import p.b0_2;

import t9.f_2;

import v.o_2;
import v.v0_2;
import v.y0_2;

import w.s_2;

import z7.g_2;

@SuppressLint("RestrictedApi")
public class CameraActivityWithAntiSpoofing extends f.d_2 {

    public m_2 preview;
    public e imageAnalysis;
    public static final int defaultZero = 0;
    public androidx.camera.lifecycle.c_2 cameraProvider;
    public PreviewView previewView;

    public View previewBorderView;
    public TextView statusMessage;
    public h_2 imageCapture;

    public z.b_2 cameraFuture;
    @SuppressLint("RestrictedApi")
    public o_2 lensFacing = o_2.c;

    public ImageView cameraSwitchButton;

    public String cameraFacing = "";

    // Tracks the device orientation to update the target rotation of the use cases
    public OrientationEventListener orientationListener;
    public int displayRotation = 0;

    public File imageFile;

    private final List<Object> subscriptions = new ArrayList<>();
    public CountDownTimer timeoutTimer;

    public final u7.a_2 disposables = new u7.a_2(0);

    public final int DETECTION_IMAGE_SIZE = 640;
    public final int ANTI_SPOOF_IMAGE_SIZE = 300;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_with_anti_spoofing);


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


        previewBorderView.setBackground(getResources().getDrawable(R.drawable.preview_circle));

        //Allows the user to switch between front and back camera.
        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View v) {


                try {
                    //This changes the lens facing between front and back camera
                    if (lensFacing != null) {
                        if (lensFacing.c().intValue() == 1) {
                            // Back camera selected, switch to the front one
                            lensFacing = o_2.b;
                        } else if (lensFacing.c().intValue() == 0) {
                            // Front camera selected, switch to the back one
                            lensFacing = o_2.c;
                        }
                    }

                    // Rebinds every use case so the new lens takes effect.
                    bindCamera();


                } catch (Exception e) {
                }
            }
        });

        //Used for finding the device orientation.
        orientationListener = new OrientationEventListener(getApplicationContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                // The sensor angle grows as the device turns clockwise, while the target rotation
                // counts the other way, so about 90 degrees maps to 3 and about 270 to 1. An
                // unknown orientation (-1) falls through to 0.
                if (angle >= 45 && angle < 135) {
                    displayRotation = 3;
                } else if (angle >= 135 && angle < 225) {
                    displayRotation = 2;
                } else if (angle >= 225 && angle < 315) {
                    displayRotation = 1;
                } else {
                    displayRotation = 0;
                }
                // Update target rotation when orientation is changed
                if (imageCapture != null) {
                    int rotation = displayRotation;
                    int oldRotation = ((androidx.camera.core.impl.k_2) imageCapture.f).B(0);
                    if (imageCapture.v(rotation) && imageCapture.q != null) {
                        // Rotate the crop aspect ratio by the change in rotation degrees
                        int oldDegrees = a3.b_2.t(oldRotation);
                        // The crop aspect ratio is rotated by the absolute difference between the
                        // old and new rotation in degrees.
                        imageCapture.q = ImageUtil.a(Math.abs(a3.b_2.t(rotation) - oldDegrees), imageCapture.q);
                    }
                }
                // Update the target rotation of the image analysis as well
                if (imageAnalysis != null && imageAnalysis.v(displayRotation)) {
                    s_2 camera = imageAnalysis.a();
                    if (camera != null) {
                        imageAnalysis.l.b = imageAnalysis.g(camera);
                    }
                }
            }
        };

        // Liveness must succeed within 17 seconds, with a tick every second.
        timeoutTimer = new CountDownTimer(17000, 1000) {
            public void onTick(long millisUntilFinished) {
                // In the last two seconds, analysis is stopped and the user is told to retry. When
                // the timer finishes, the activity closes with RESULT_CANCELED.
                if (millisUntilFinished <= 2000) {
                    disposables.c();
                    if (cameraProvider != null)
                        cameraProvider.b(imageAnalysis);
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
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Orientation updates, the camera binding and pending frame pipelines all stop while
        // paused.
        if (orientationListener != null && orientationListener.canDetectOrientation())
            orientationListener.disable();
        if (cameraProvider != null)
            cameraProvider.c();
        disposables.c();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Any value other than "front", ignoring case, selects the back camera.
        if (cameraFacing.equalsIgnoreCase("front")) {
            lensFacing = o_2.b;
        } else {
            lensFacing = o_2.c;
        }

        // Obtain the shared camera provider, creating its future on first use
        androidx.camera.lifecycle.c_2 provider = androidx.camera.lifecycle.c_2.f;
        m0.b_2.d_2 providerFuture;
        // The lock makes sure only one provider future is ever created and stored.
        synchronized (provider.a) {
            providerFuture = provider.b;
            if (providerFuture == null) {
                v.s_2 cameraX = new v.s_2(this);
                providerFuture = m0.b_2.a(new b0_2(provider, 3, cameraX));
                provider.b = providerFuture;
            }
        }

        cameraFuture = z.f_2.h(providerFuture, new d5.a_2(15, this), a3.b_2.m());
        // Runs on the main executor, so the use cases are built and bound on the main thread.
        cameraFuture.e(() -> {

            try {
                cameraProvider = (androidx.camera.lifecycle.c_2) cameraFuture.get();
                setupUseCases();
            } catch (Exception e) {

            }
        }, u0.a_2.b(this));

        if (orientationListener != null && orientationListener.canDetectOrientation())
            orientationListener.enable();

    }


    public final void setupUseCases() {
        // Preview with a fixed target resolution
        m_2.b_2 previewBuilder = new m_2.b_2();
        Size previewSize = new Size(600, 840);
        androidx.camera.core.impl.a_2 targetResolutionOption = androidx.camera.core.impl.k_2.m;
        previewBuilder.a.H(targetResolutionOption, previewSize);
        preview = previewBuilder.e();
        preview.A(previewView.getSurfaceProvider());

        // Image capture with capture mode 1
        h_2.d_2 captureBuilder = new h_2.d_2();
        captureBuilder.a.H(i_2.z, 1);
        imageCapture = captureBuilder.e();

        // Image analysis with a fixed target resolution and backpressure strategy 0
        e.c_2 builder = new e.c_2();
        Size analysisSize = new Size(600, 840);
        builder.a.H(targetResolutionOption, analysisSize);
        builder.a.H(androidx.camera.core.impl.h_2.z, 0);

        // A target aspect ratio and a target resolution must not both be set
        n_2 config = builder.a;
        Object targetResolution = null;
        Object targetAspectRatio = null;
        try {
            targetAspectRatio = config.b(androidx.camera.core.impl.k_2.j);
        } catch (IllegalArgumentException e) {
        }
        if (targetAspectRatio != null) {
            try {
                targetResolution = config.b(androidx.camera.core.impl.k_2.m);
            } catch (IllegalArgumentException e) {
            }
            if (targetResolution != null) {
                throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
            }
        }

        e analysis = new e(new androidx.camera.core.impl.h_2(n_2.D(builder.a)));
        imageAnalysis = analysis;

        Executor executor = u0.a_2.b(this);
        // Each frame gets its own pipeline. Its observer is kept in disposables so a pause or the
        // timeout can cancel work still in flight.
        e.a_2 analyzer = image -> {
            CameraSourceSubscriber source = new CameraSourceSubscriber(this, image);
            z7.b_2 sourceObservable = new z7.b_2<>(source);
            CameraResultMapper mapper = new CameraResultMapper(this);
            int bufferSize = t7.a_2.a;
            s4.d_2.J(bufferSize, "bufferSize");
            t7.b_2 mapped;
            if ((Object) sourceObservable instanceof c8.b_2) {
                Object value = ((c8.b_2) (Object) sourceObservable).get();
                if (value == null) {
                    mapped = z7.c_2.a;
                } else {
                    mapped = new g_2.b_2<>(mapper, value);
                }
            } else {
                mapped = new z7.i_2<>(sourceObservable, mapper, bufferSize);
            }
            a8.b_2 scheduler = e8.a_2.a;
            Objects.requireNonNull(scheduler, "scheduler is null");
            t7.b_2 observed = new z7.h_2<>(mapped, scheduler).c(s7.b_2.a());
            y7.b_2 observer = new y7.b_2<>(new b0_2(this, 9, image), new u6.f_2(image));
            observed.a(observer);
            disposables.b(observer);
        };

        // Register the analyzer with its executor
        synchronized (analysis.m) {
            androidx.camera.core.f_2 analyzerHolder = analysis.l;
            d5.a_2 wrappedAnalyzer = new d5.a_2(8, analyzer);
            synchronized (analyzerHolder.r) {
                analyzerHolder.a = wrappedAnalyzer;
                analyzerHolder.g = executor;
            }
            // Only the first registration triggers the state update. Later calls just replace the
            // analyzer and executor.
            if (analysis.n == null) {
                analysis.c = 1;
                analysis.l();
            }
            analysis.n = analyzer;
        }
        bindCamera();

    }


    public final void bindCamera() {
        try {
            // Unbinds everything first so the same use cases can be bound again, for example after
            // a lens switch.
            cameraProvider.c();

            y0_2 viewPort = previewView.getViewPort();

            ArrayList list = new ArrayList<>();
            list.add(preview);
            list.add(imageAnalysis);
            list.add(imageCapture);

            s4.d_2.d("UseCase must not be empty.", !list.isEmpty());
            // All three use cases share the preview's viewport so their crops line up.
            v0_2 group = new v0_2(viewPort, list);
            cameraProvider.a(
                    this,
                    lensFacing, group);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.Something_went_wrong_Please_Try_again), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }

    }

    public static ImageHolder detectFace(CameraActivityWithAntiSpoofing activity, k_2 image) throws IOException, CustomException {
        int width = image.b();
        int height = image.a();
        int rotationDegrees = image.l().d();

        // Get the YUV frame.
        Image.Plane[] planes = image.v().getPlanes();
        int imageWidth = image.b();
        int imageHeight = image.a();

        int len = imageWidth * imageHeight;
        // NV21 holds a full-size Y plane plus a half-size VU plane. For 640x480 this is 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21Bytes = new byte[len / 4 * 2 + len];
        final ByteBuffer uBuffer = planes[1].getBuffer();
        final ByteBuffer vBuffer = planes[2].getBuffer();

        // Check whether the V and U planes overlap as one interleaved NV21 buffer
        final int position = vBuffer.position();
        final int limit = uBuffer.limit();
        vBuffer.position(position + 1);
        uBuffer.limit(limit - 1);

        // Detects the interleaved NV21 layout. Some devices expose V and U as views of one buffer
        // laid out VUVU…, so the V buffer shifted by one byte equals the U buffer minus its last
        // byte. For 640x480, len is 307200 and the shifted V view must then hold 153598 bytes.
        boolean isInterleaved = vBuffer.remaining() == (2 * len / 4 - 2) && vBuffer.compareTo(uBuffer) == 0;
        // Restore the original position and limit so the copies below start from the first chroma
        // byte.
        vBuffer.position(position);
        uBuffer.limit(limit);
        if (isInterleaved) {
            // Y plane
            final ByteBuffer yBuffer = planes[0].getBuffer();
            yBuffer.get(nv21Bytes, 0, len);

            final ByteBuffer cbBuffer = planes[1].getBuffer();
            final ByteBuffer crBuffer = planes[2].getBuffer();
            // In the interleaved case, the first V byte goes to offset len. The U buffer, which
            // starts one byte later, then fills the remaining 2*len/4-1 bytes in one bulk read.
            crBuffer.get(nv21Bytes, len, 1);
            cbBuffer.get(nv21Bytes, len + 1, 2 * len / 4 - 1);

        } else {
            // Copy Y, then U and V interleaved as VU
            ImagePlaneCopier.copyPlane(planes[0], imageWidth, imageHeight, nv21Bytes, 0, 1);
            // NV21 stores V first, so U goes to the odd offsets after len and V to the even ones,
            // each with a pixel stride of 2.
            ImagePlaneCopier.copyPlane(planes[1], imageWidth, imageHeight, nv21Bytes, len + 1, 2);
            ImagePlaneCopier.copyPlane(planes[2], imageWidth, imageHeight, nv21Bytes, len, 2);
        }

        ByteBuffer byteBuffer = ByteBuffer.wrap(nv21Bytes);
        byteBuffer.rewind();
        // The limit equals nv21Bytes.length, so this is a full byte-for-byte copy of the frame.
        int bufferSize = byteBuffer.limit();
        byte[] nv21Bytes_ = new byte[bufferSize];
        byteBuffer.get(nv21Bytes_, 0, bufferSize);


        Bitmap bitmap = null;
        Bitmap photo = null;
        try {
            YuvImage yuvImage = new YuvImage(nv21Bytes_, ImageFormat.NV21, width, height, null);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, width, height), 80, stream);
            photo = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
            Matrix matrix = new Matrix();
            // Rotating by the frame's rotation turns the bitmap upright before detection. The box
            // fractions below are applied to this rotated bitmap.
            matrix.postRotate(rotationDegrees);
            matrix.postScale(1, 1);
            bitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
            // createBitmap can return the source itself, and recycling it then would break the
            // result.
            if (bitmap != photo) {
                photo.recycle();
            }
        } catch (Exception e) {
            Log.e("VisionProcessorBase", "Error: " + e.getMessage());
            bitmap = null;
        }
        int size = activity.DETECTION_IMAGE_SIZE;
        // The frame is squashed to a 640x640 square whatever its aspect ratio. Box fractions are
        // therefore scaled back with the rotated bitmap's own width and height.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);

        int cropX = bitmap.getWidth();
        int cropY = bitmap.getHeight();

        // The holder keeps the full rotated frame unless exactly one face is found, in which case
        // it is replaced by the face crop.
        ImageHolder imageHolder = new ImageHolder(bitmap, false);
        try {
            // An instance of the model
            FaceDetector faceDetector = FaceDetector.create(activity.getApplicationContext());


            // Creates inputs for reference.
            y9.a_2 inputFeature0 = y9.a_2.f(new int[]{1,
                    size, size,
                    3}, org.tensorflow.lite.a_2.FLOAT32);
            // 640 * 640 pixels * 3 channels * 4 bytes per float = 4,915,200 bytes, matching the
            // [1, 640, 640, 3] FLOAT32 input.
            ByteBuffer byteBuffer_ = ByteBuffer.allocateDirect(size * 4 * size * 3);
            byteBuffer_.order(ByteOrder.nativeOrder());

            // get 1D array of the scaled image's pixels
            int[] intValues = new int[size * size];
            scaledBitmap.getPixels(intValues, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

            // iterate over pixels, extract and normalize R, G, and B values. Add to bytebuffer.
            int pixel = 0;
            // Pixels are written row by row in R, G, B order, the same order getPixels returns
            // them.
            for (int i = 0; i < size; ++i) {
                for (int j = 0; j < size; ++j) {
                    final int val = intValues[pixel++];
                    // Multiplying by 1/127.5 maps each channel from 0..255 to -1..1. For example,
                    // 255 gives 1.0, 0 gives -1.0, and 127.5 would give 0.
                    byteBuffer_.putFloat(((((val >> 16) & 0xFF) - (float) 127.5) * ((float) 0.00784313725490196)));
                    byteBuffer_.putFloat(((((val >> 8) & 0xFF) - (float) 127.5) * ((float) 0.00784313725490196)));
                    byteBuffer_.putFloat((((val & 0xFF) - (float) 127.5) * ((float) 0.00784313725490196)));
                }
            }

            inputFeature0.o(byteBuffer_);

            // Runs model inference and gets result.
            FaceDetector.DetectionOutputs outputs = faceDetector.detect(inputFeature0);

            y9.a_2 coordinadte = outputs.locations;
            y9.a_2 out = outputs.classes;

            // Group the first 40 values into 10 boxes of 4 coordinates
            List<List<Float>> scoreList = new ArrayList<>();
            // Reads 40 values from the classes output. Only the first group of four is used later,
            // as top, left, bottom and right fractions.
            for (int i = 0, k = 0; i < 10; i++) {
                int end = k + 4;
                List<Float> floatList = new ArrayList<>();
                for (; k < end; k++) {
                    floatList.add(out.i()[k]);
                }
                scoreList.add(floatList);
            }

            int count = 0;
            for (int i = 0; i < coordinadte.i().length; ++i) {
                // Each value above 0.75 in the locations output counts as one face. Zero faces and
                // more than one face are rejected below.
                final float threshold = coordinadte.i()[i] > 0.75 ? 1.0f : 0.0f;

                count += threshold;
            }


            if (count == 0) {
                imageHolder.enabled = false;
                imageHolder.label = "Please be in the frame";
            } else if (count > 1) {
                imageHolder.enabled = false;
                imageHolder.label = "Only one person should be in the frame";
            } else {

                // Fractions are scaled to pixels and clamped to the bitmap. For example, 0.2 on an
                // 840-pixel height gives row 168. The lower bound is 1, not 0.
                int coordinate1Y = (int) Math.max(1, scoreList.get(0).get(0) * cropY);
                int coordinate1X = (int) Math.max(1, scoreList.get(0).get(1) * cropX);
                int coordinate2Y = (int) Math.min(cropY, scoreList.get(0).get(2) * cropY);
                int coordinate2X = (int) Math.min(cropX, scoreList.get(0).get(3) * cropX);

                Rect rect1 = new Rect(coordinate1X, coordinate1Y, coordinate2X, coordinate2Y);


                //To crop the detected face from the original image
                Bitmap bold = Bitmap.createBitmap(
                        bitmap,
                        rect1.left,
                        rect1.top,
                        coordinate2X - coordinate1X,
                        coordinate2Y - coordinate1Y);

                imageHolder.bitmap = bold;
                imageHolder.label = "";
                imageHolder.enabled = true;
            }
            return imageHolder;
        } catch (Exception exception) {
            imageHolder.enabled = false;
            throw exception;
        }
    }

    public static void checkLiveness(CameraActivityWithAntiSpoofing activity, ImageHolder holder) throws IOException {
        Bitmap bm = holder.bitmap;
        // The liveness model takes a 300x300 square, so the face crop is stretched to that size.
        bm = Bitmap.createScaledBitmap(bm, activity.ANTI_SPOOF_IMAGE_SIZE, activity.ANTI_SPOOF_IMAGE_SIZE, true);
        x9.b_2.a_2 options;
        CompatibilityList compatList = new CompatibilityList();
        // Choose the model options depending on GPU delegate support
        if (compatList.d()) {
            x9.b_2.a_2.a_3 builder = new x9.b_2.a_2.a_3();
            builder.a = 3;
            options = new x9.b_2.a_2(builder);
        } else {
            x9.b_2.a_2.a_3 builder = new x9.b_2.a_2.a_3();
            builder.b = 4;
            options = new x9.b_2.a_2(builder);
        }
        try {
            Context applicationContext = activity.getApplicationContext();
            AntiSpoofClassifier classifier = new AntiSpoofClassifier(applicationContext, options);
            f_2 image = new f_2();
            image.b = new t9.a_2(bm);
            List<Category> probabilities = classifier.classify(image).getOutput();
            // Keeps the higher-scoring of the first two categories. On a tie, the second one wins.
            Category result = probabilities.get(0).d > probabilities.get(1).d ? probabilities.get(0) : probabilities.get(1);
            // Only a label equal to "real", ignoring case, marks the holder as selected.
            holder.selected = result != null && result.b.equalsIgnoreCase("real");
        } catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        }
    }



}
