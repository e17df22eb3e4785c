/*
 * Runs CaptureFaceActivity under Robolectric and feeds it drawn face bitmaps as camera frames. It
 * checks that a smile followed by a blink produces a saved photo and RESULT_OK. A face that never
 * smiles only gets a prompt, and an empty frame or two faces are refused. It also checks that each
 * frame's detector and the orientation sensor listener are released. The face helper draws each
 * frame, start saves the frames and launches the activity through
 * CameraActivityWithAntiSpoofingTest.startCamera, and the tests poll with runUntil on
 * detectedFaces or on the status text.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.camera.core.FrameSource;

import com.dorvevan.R;
import com.google.mlkit.vision.face.FaceDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFaceActivityTest {

    /**
     * Set by start and read by tearDown, so every test must start an activity before it ends.
     */
    private ActivityController<CaptureFaceActivity> controller;

    @After
    public void tearDown() {
        // Clears the FrameSource frames property so a later test does not pick up this test's
        // frame setting.
        System.clearProperty(FrameSource.FRAMES_PROPERTY);
        // Tests that already destroyed the activity themselves skip the lifecycle teardown; only a
        // live activity is paused, stopped and destroyed here.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** A face on a white card: a mouth of the given width, eyes open or shut. */
    private static Bitmap face(int mouthWidth, boolean eyesOpen) {
        // The card is 240 pixels wide, and the first test checks that the saved photo decodes to
        // this same width.
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(210, 160, 120));
        // The skin oval spans x 60..180 and y 70..240, so it is centred on x 120, the same centre
        // the mouth uses.
        canvas.drawOval(60, 70, 180, 240, paint);
        paint.setColor(Color.rgb(40, 30, 20));
        if (eyesOpen) {
            canvas.drawCircle(95, 130, 8, paint);
            canvas.drawCircle(145, 130, 8, paint);
        }
        // The mouth is centred on x 120: a width of 20 spans 110..130 and a width of 70 spans
        // 85..155. The tests use 70 as the smiling mouth and 20 as the plain one.
        canvas.drawRect(120 - mouthWidth / 2f, 195, 120 + mouthWidth / 2f, 205, paint);
        return bitmap;
    }

    /**
     * Writes each frame to its own image file in the order given, then starts the activity with
     * the target photo file and those frame files.
     */
    private CaptureFaceActivity start(File photo, Bitmap... frames) throws Exception {
        File[] files = new File[frames.length];
        for (int i = 0; i < frames.length; i++) {
            files[i] = CameraActivityWithAntiSpoofingTest.save(frames[i]);
        }
        controller = CameraActivityWithAntiSpoofingTest.startCamera(CaptureFaceActivity.class, photo, files);
        return controller.get();
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.statusMsg)).getText().toString();
    }

    @Test
    public void smileThenBlinkIsPhotographedIntoTheFile() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // The frames are a plain face, a smiling face, then the smiling face with the eyes shut.
        CaptureFaceActivity activity = start(photo, face(20, true), face(70, true), face(70, false));

        CameraActivityWithAntiSpoofingTest.runUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertEquals(240, BitmapFactory.decodeFile(photo.getAbsolutePath()).getWidth());
        // Records how many frames were analysed at finish, then advances the main looper one
        // second; an unchanged count shows that analysis stopped after capture.
        int analysed = activity.detectedFaces.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("analysis stops once the photo is taken", analysed, activity.detectedFaces.size());
    }

    @Test
    public void plainFaceIsAskedToSmileAndNotPhotographed() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // The mouth is never wide, so the activity never sees a smile; the eyes go from open to
        // shut.
        CaptureFaceActivity activity = start(photo, face(20, true), face(20, false));

        // Waits for at least six analysed frames so the prompt asserted below has settled over
        // several passes rather than a single one.
        CameraActivityWithAntiSpoofingTest.runUntil(() -> activity.detectedFaces.size() >= 6);

        assertEquals("Please smile", status(activity));
        // An empty file means the activity never wrote a photo.
        assertEquals(0, photo.length());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachFramesDetectorIsClosedAndTheOrientationSensorReleasedAtDestroy() throws Exception {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Gives the shadow sensor manager an accelerometer so the activity has a sensor to
        // register its listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        CaptureFaceActivity activity = start(File.createTempFile("photo", ".jpg"), face(20, true));

        CameraActivityWithAntiSpoofingTest.runUntil(() -> activity.detectedFaces.size() >= 1);
        // Keeps the detector that was in use for the first frame. Once a second frame has been
        // analysed, a process call on that old detector must not succeed.
        FaceDetector first = activity.faceDetector;
        CameraActivityWithAntiSpoofingTest.runUntil(() -> activity.detectedFaces.size() >= 2);
        assertFalse(first.process(null).isSuccessful());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());

        // Destroying the activity must unregister its sensor listener, leaving the listener list
        // empty.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void emptyFrameAndTwoFacesAreRefused() throws Exception {
        // A plain coloured wall with no face at all.
        Bitmap wall = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.rgb(200, 210, 220));
        // A canvas twice as wide, with two copies of the smiling face side by side.
        Bitmap two = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(two);
        canvas.drawBitmap(face(70, true), 0, 0, null);
        canvas.drawBitmap(face(70, true), 240, 0, null);
        File photo = File.createTempFile("photo", ".jpg");
        CaptureFaceActivity empty = start(photo, wall);

        CameraActivityWithAntiSpoofingTest.runUntil(() -> status(empty).equals("Please be in the frame"));
        assertEquals("Please be in the frame", status(empty));
        // The first activity is destroyed before the controller field is reused, so tearDown only
        // has the second activity left to handle.
        controller.pause().stop().destroy();

        CaptureFaceActivity activity = start(photo, two);
        CameraActivityWithAntiSpoofingTest.runUntil(() -> status(activity).equals("Only one person should be in the frame"));
        assertEquals("Only one person should be in the frame", status(activity));
        // The same photo file is still empty, so neither refusal wrote a photo.
        assertEquals(0, photo.length());
        assertFalse(activity.isFinishing());
    }
}
