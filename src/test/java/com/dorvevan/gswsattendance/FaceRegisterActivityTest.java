/*
 * Runs FaceRegisterActivity through its three photo slots, the location fix and submission to the
 * server. setUp logs the secretary in at the server, writes the encoded profile preferences,
 * grants the camera and location permissions, enables GPS and starts the activity with the
 * employee's extras. Tests then tap slots, accept dialogs and play the camera by writing a JPEG
 * into the file the activity asked for. They feed GPS fixes through the shadow LocationManager and
 * idle the main looper between steps. Rx IO work is forced onto the calling thread so idling sees
 * its results; tearDown restores the schedulers.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import com.dorvevan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;

import Interface.RestAdapter;
import app.core.PreferenceStore;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import model.AttendanceResponse;
import io.reactivex.rxjava3.schedulers.Schedulers;
import stub.server.AttendanceServer;

/** Face registration of employee E1001 by the logged-in secretary sec_single (same designation). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRegisterActivityTest {
    /**
     * A fresh server per test, stopped in tearDown.
     */
    private AttendanceServer server;
    /**
     * The shadowed location manager through which the tests inject GPS fixes.
     */
    private LocationManager locationManager;
    /**
     * Started by setUp with the employee extras; every test acts on it.
     */
    private FaceRegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server each test, so a registration from one test cannot satisfy another.
        server = AttendanceServer.start(0);
        // FileProvider keeps its roots from the first test's storage directory.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // The trampoline makes Rx IO work run on the subscribing thread, so idle() observes its
        // results without waiting on a background thread.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Drops the cached PreferenceStore so registered images from an earlier test are not read
        // back.
        PreferenceStore.instance = null;
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so neither the camera nor location asks at run
        // time.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        locationManager = app.getSystemService(LocationManager.class);
        // GPS is enabled so the activity can listen on the GPS provider that the simulated fixes
        // use.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Logs the secretary in at the server before the activity starts, so its later calls are
        // made for a known user.
        login("Sec@1234");
        // Each value is stored encoded with RestAdapter.encode, and GPDETAILS is a JSON array with
        // one panchayat entry.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("username", RestAdapter.encode("sec_single"))
                .putString("user_id", RestAdapter.encode("E1001"))
                .putString("DESIGNATION", RestAdapter.encode("Panchayat Secretary"))
                .putString("GPDETAILS", RestAdapter.encode("[{\"gpCode\":\"GP1001\",\"gpName\":\"Tenali\"}]"))
                .commit();

        // The extras name the employee being registered; the designation matches the secretary's
        // own.
        Intent intent = new Intent(app, FaceRegisterActivity.class)
                .putExtra("employeeId", "E1001")
                .putExtra("employeeType", "secretariate")
                .putExtra("employeeUid", "234567890124")
                .putExtra("employeeDesignation", "Panchayat Secretary");
        ActivityController<FaceRegisterActivity> controller = Robolectric.buildActivity(FaceRegisterActivity.class, intent);
        // setup runs the activity through create, start and resume.
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        server.stop();
    }

    @Test
    public void threeMatchingPhotosWithAFixAreRegistered() throws Exception {
        Bitmap face = face(Color.rgb(224, 172, 105), 0);
        capture(R.id.cardImage1, face);
        // The same face shifted 30 pixels right, so a second photo that differs in position must
        // still match the first.
        capture(R.id.cardImage2, face(Color.rgb(224, 172, 105), 30));
        // Tapping the third slot first waits for a location fix before offering the camera.
        activity.findViewById(R.id.cardImage3).performClick();
        idle();
        // A fix accurate only to 250 metres is not accepted, and the progress dialog stays up.
        shadowOf(locationManager).simulateLocation(fix(250f, false));
        idle();
        assertTrue(activity.progressDialog.isShowing());
        // Six seconds pass on the main looper with no acceptable fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A 12 metre fix is accepted and dismisses the progress dialog, which brings up the
        // eye-contact dialog.
        shadowOf(locationManager).simulateLocation(fix(12f, false));
        idle();
        assertFalse(activity.progressDialog.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        answerCamera(face);
        // Submit becomes enabled only once the third photo has been answered.
        assertTrue(activity.submitButton.isEnabled());

        activity.submitButton.performClick();
        // Polls up to 200 times 25 ms, five seconds in all, because submission waits on the
        // server.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Face registered successfully for Ravi Kumar", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceStore.getInstance(activity).getRegisteredImage1().startsWith(" , "));
        // A later face login of the user gets the stored crops back.
        AttendanceResponse faceLogin = login("FACE_LOGIN_PASSWORD");
        assertEquals("200", faceLogin.getStatusCode());
        // Image three comes back as Base64 JPEG; a decoded width of 160 shows that the registered
        // crop was scaled to 160 pixels.
        byte[] jpeg = Base64.decode(faceLogin.getImage3(), Base64.DEFAULT);
        assertEquals(160, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void secondPhotoOfAnotherFaceIsRefused() throws Exception {
        capture(R.id.cardImage1, face(Color.rgb(224, 172, 105), 0));
        // A purple face cannot match the first photo.
        capture(R.id.cardImage2, face(Color.rgb(70, 40, 160), 0));
        assertEquals(activity.getString(R.string.first_second_images_not_matched), latestDialogText());
        // An empty extraField2 shows that the refused second photo was not kept.
        assertEquals("", activity.extraField2);
    }

    @Test
    public void retakingPhotoOneAsksAndClearsPhotoTwo() throws Exception {
        Bitmap face = face(Color.rgb(224, 172, 105), 0);
        capture(R.id.cardImage1, face);
        capture(R.id.cardImage2, face);
        // Tapping slot one again after both slots are filled asks before recapturing.
        activity.findViewById(R.id.cardImage1).performClick();
        assertEquals(activity.getString(R.string.if_you_want_to_recapture_first_image), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Agreeing clears the second photo as well, then the eye-contact dialog opens for the new
        // first photo.
        assertEquals("", activity.extraField2);
        assertEquals(activity.getString(R.string.must_maintain_eye_contact_smilr), latestDialogText());
    }

    @Test
    public void mockFixShowsTheWarningAndLeaves() throws Exception {
        Bitmap face = face(Color.rgb(224, 172, 105), 0);
        capture(R.id.cardImage1, face);
        capture(R.id.cardImage2, face);
        activity.findViewById(R.id.cardImage3).performClick();
        idle();
        // The fix is accurate enough, but it is flagged as coming from a mock provider.
        shadowOf(locationManager).simulateLocation(fix(5f, true));
        idle();
        assertEquals("Mock Location Provider detected. Please don't use Mock GPS providers.", latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // Acknowledging the warning finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back asks for confirmation even with no photo captured.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.captured_images_will_not_be_saved), latestDialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Taps a photo slot, agrees to the eye-contact dialog and answers the camera. */
    private void capture(int card, Bitmap photo) throws IOException {
        // Tap the slot, idle so the dialog shows, agree, then idle so the camera intent is
        // started.
        activity.findViewById(card).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();
        answerCamera(photo);
    }

    /** Plays CameraActivityWithAntiSpoofing: writes the photo into the "file" extra, RESULT_OK. */
    private void answerCamera(Bitmap photo) throws IOException {
        // Taking the next started-for-result intent consumes it, so each call needs a fresh camera
        // start.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivityWithAntiSpoofing.class.getName(), camera.getComponent().getClassName());
        File file = (File) camera.getSerializableExtra("file");
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the JPEG close to the drawn bitmap.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** A face on a plain background: oval of the given skin colour, eyes and mouth; dx shifts it. */
    private static Bitmap face(int skin, int dx) {
        // The face is larger than in the camera test: the oval spans x 140..340 and y 160..440 on
        // a 480 by 640 card, centred on x 240 when dx is 0.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(skin);
        canvas.drawOval(140 + dx, 160, 340 + dx, 440, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(195 + dx, 260, 14, paint);
        canvas.drawCircle(285 + dx, 260, 14, paint);
        paint.setColor(Color.rgb(170, 40, 50));
        canvas.drawRect(200 + dx, 360, 280 + dx, 378, paint);
        return bitmap;
    }

    private static Location fix(float accuracy, boolean mock) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(16.2431);
        location.setLongitude(80.6401);
        location.setAccuracy(accuracy);
        // Both the wall clock and the elapsed-realtime clock are set to now, so the fix reads as
        // current by either measure.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        return location;
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.content_alert)).getText().toString();
    }

    /**
     * Logs in at the server through the same helper that VolunteerActivityTest uses.
     */
    private static AttendanceResponse login(String password) throws Exception {
        return VolunteerActivityTest.serverLogin("sec_single", password);
    }

    private static void idle() {
        // Runs only tasks that are due now; steps that need time to pass use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
