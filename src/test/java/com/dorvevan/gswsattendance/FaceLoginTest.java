/*
 * Tests face login from the login screen through to the server. A known user's face embedding is
 * stored on the phone, the face button is clicked, and the camera's intent is answered by copying
 * a prepared photo into the file the activity named. The test then checks whether login proceeds
 * or an alert is shown. Because the stored vector comes from the same model and the same
 * preprocessing as the login path, the same photo must match, while a differently coloured face or
 * no face must be refused. Each test starts a fresh server and preference store and clears
 * FileProvider's root cache.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import Interface.RestAdapter;
import app.core.PreferenceStore;
import app.vision.FaceRecognizer;

import com.dorvevan.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;
import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

import stub.server.AttendanceServer;

/** Face login: LoginActivity's face button, the camera's photo, the face models, the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceLoginTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no server state carries over between
     * tests.
     */
    private AttendanceServer server;

    @Before
    public void setUp() throws Exception {
        // Drops the PreferenceStore singleton so each test gets a store for its own application,
        // with no faces stored by an earlier test.
        PreferenceStore.instance = null;
        server = AttendanceServer.start(0);
        // Mounted external storage with registered capacity, so any code that checks storage state
        // and free space before writing the photo finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // With the camera permission already granted, the face button goes straight to starting
        // the camera screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider caches its roots per process; each Robolectric test has new folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registeredFaceLogsTheUserIn() throws Exception {
        // The same photo is both registered and presented at login, so the recognizer's embedding
        // compares against itself.
        File photo = CameraActivityWithAntiSpoofingTest.face(Color.rgb(210, 160, 120), false);
        LoginActivity activity = registered(photo);

        faceLogin(activity, photo);
        // Waits up to 20 seconds because recognition and the server login finish off the main
        // thread.
        LoginActivityTest.waitFor(20000, () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(ButtonSelection.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A non-empty session shows that the login reply was stored, not just that the next screen
        // was started.
        assertTrue(!PreferenceStore.getInstance(activity).getSession().isEmpty());
    }

    @Test
    public void otherFaceOrNoFaceIsRefused() throws Exception {
        LoginActivity activity = registered(CameraActivityWithAntiSpoofingTest.face(Color.rgb(210, 160, 120), false));

        // A darker face yields a different embedding from the registered one and must be refused.
        faceLogin(activity, CameraActivityWithAntiSpoofingTest.face(Color.rgb(110, 70, 40), false));
        assertEquals(activity.getString(R.string.face_auth_failed), alert(null));

        Bitmap wall = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.WHITE);
        // Remembers the refusal dialog so the next alert call waits for a newer dialog rather than
        // returning this one again.
        Dialog refused = ShadowDialog.getLatestDialog();
        // A blank wall has no face to crop; the expected reply is the don't-move message, not the
        // auth failure.
        faceLogin(activity, CameraActivityWithAntiSpoofingTest.save(wall));
        assertEquals(activity.getString(R.string.dont_move_while_capturing_photo), alert(refused));
        // Neither refusal started another screen.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void noStoredFaceHidesFaceLogin() {
        // No saveRegisteredImage call is made, so the store holds no face when the activity is set
        // up.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, activity.binding.credorFaceButton.getVisibility());
    }

    /**
     * sec_single has registered the face in the photo: at the server, and on the phone as a login
     * stores it (three vectors, each the face model's embedding of the photo).
     */
    private static LoginActivity registered(File photo) throws Exception {
        // The controller is built but not set up, so the store can be filled before the activity's
        // creation reads it.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        LoginActivity activity = controller.get();
        // Logs the account in at the server and registers its face there first.
        VolunteerActivityTest.serverLogin("sec_single", "Sec@1234");
        VolunteerActivityTest.serverRegisterFace();

        // The vector the login path should reproduce from this same photo.
        float[] vector = embedding(activity, photo);
        PreferenceStore store = PreferenceStore.getInstance(activity);
        // The username is written encoded with RestAdapter.encode, the same way the other stored
        // values are read back.
        store.editor.putString("username", RestAdapter.encode("sec_single")).commit();
        // All three registered slots hold the same vector, so a match against any of them
        // succeeds.
        store.saveRegisteredImage1(vector);
        store.saveRegisteredImage2(vector);
        store.saveRegisteredImage3(vector);
        // Only now runs the activity's creation, with the store already filled.
        return controller.setup().get();
    }

    /** As FaceAuthResultHandler feeds the recognizer: the face crop, RGB scaled to 0..1. */
    private static float[] embedding(LoginActivity activity, File photo) throws Exception {
        // The crop is read as a 160 by 160 region; a smaller crop would make getPixels throw.
        Bitmap face = LoginActivity.cropFace(activity, BitmapFactory.decodeFile(photo.getPath()));
        int[] pixels = new int[160 * 160];
        face.getPixels(pixels, 0, 160, 0, 0, 160, 160);
        // The buffer holds 4 bytes per float, times 3 channels, times 25600 pixels, which is
        // 307200 bytes. It uses native order so loadBuffer reads the floats as written.
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 3 * pixels.length).order(ByteOrder.nativeOrder());
        for (int p : pixels) {
            // Red comes from bits 16..23 and is scaled to 0..1; for example, 255 gives 1.0 and 128
            // gives about 0.502. Green and blue follow in the same way.
            buffer.putFloat(((p >> 16) & 255) * (1.0f / 255.0f));
            buffer.putFloat(((p >> 8) & 255) * (1.0f / 255.0f));
            buffer.putFloat((p & 255) * (1.0f / 255.0f));
        }
        // The shape is one image of 160 by 160 with three channels, which is exactly the 76800
        // floats written above.
        TensorBuffer input = TensorBuffer.createFixedSize(new int[]{1, 160, 160, 3}, DataType.FLOAT32);
        input.loadBuffer(buffer);
        return FaceRecognizer.create(activity).recognize(input).embedding.getFloatArray();
    }

    /** Face button, camera permission, then the camera screen's result: the photo in its file. */
    private static void faceLogin(LoginActivity activity, File photo) throws Exception {
        // Idling after the click lets the activity's queued work run, so the camera intent is
        // recorded before it is read.
        activity.binding.loginFaceButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivityWithAntiSpoofing.class.getName(), camera.getComponent().getClassName());
        // The activity names the photo file in the "file" extra; overwriting that file plays the
        // camera screen's part.
        Files.copy(photo.toPath(), ((File) camera.getSerializableExtra("file")).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Delivering RESULT_OK hands the copied photo to the activity's face check.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The text of the next custom_alert_dialog_new shown after previous. */
    private static String alert(Dialog previous) {
        // A dialog counts as the new alert only if it differs from previous, is showing and has
        // the content_alert view.
        LoginActivityTest.waitFor(20000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != previous && d.isShowing() && d.findViewById(R.id.content_alert) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_alert)).getText().toString();
    }
}
