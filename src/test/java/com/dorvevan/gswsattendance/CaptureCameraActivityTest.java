/*
 * Robolectric tests that drive the screen end to end against a local stub server. setUp logs in
 * for real, writes the encoded user name, user id and accuracy into the default preferences, and
 * drops any PreferenceStore.instance left from a previous test. It also prepares FileProvider and
 * external storage before building the screen. takePhoto stands in for the camera app,
 * startLocation grants the permission and passes through Dexter's screen, and feedFix pushes one
 * GPS fix. Tests call these in that order because submit checks the photo first, then the
 * location, then a zero position. The tests read screen fields such as encodedImage,
 * progressDialog and submitButton directly.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.dorvevan.R;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import Interface.RestAdapter;
import app.core.PreferenceStore;
import model.AttendanceResponse;
import stub.server.AttendanceServer;

/** The secretariat photo screen: photo, location, submit, leave. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureCameraActivityTest {

    private AttendanceServer server;
    private CaptureCameraActivity activity;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test, stopped in tearDown.
        server = AttendanceServer.start(0);
        // Log in as the seed's user with one secretariat (flag "0") and keep what login keeps.
        AttendanceResponse reply = VolunteerActivityTest.serverLogin("sec_flag0", "Sec@1234");
        // Clears the static instance so this test's preferences are not hidden by one built
        // earlier.
        PreferenceStore.instance = null;
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Stores the accuracy from the real login reply, which the location test shows accepts a
        // 12 m fix but not an 80 m one. commit writes the values synchronously, so they are in
        // place before the screen is built.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("username", RestAdapter.encode("sec_flag0"))
                .putString("user_id", RestAdapter.encode("sec_flag0"))
                .putString("accuracy", RestAdapter.encode(reply.getAccuracy()))
                .commit();

        // FileProvider keeps its roots in a static cache; each test has its own storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers total, free and available block counts for the fake external storage, so the
        // storage has room for the photo.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent intent = new Intent(context, CaptureCameraActivity.class)
                .putExtra("gpCode", "GP1002").putExtra("gpName", "Mangalagiri")
                .putExtra("secretariatCode", "S10002").putExtra("secretariatName", "Mangalagiri Ward 3");
        // setup() runs the screen through create, start and resume, so it is ready for clicks.
        activity = Robolectric.buildActivity(CaptureCameraActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void takePhotoShowsTheScaledPhoto() throws Exception {
        takePhoto();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_camera).getVisibility());
        // The screen keeps the photo it sends as Base64 JPEG. The 400 by 300 shot from takePhoto
        // comes back 600 by 840, a different size and shape from the shot.
        byte[] jpeg = Base64.decode(activity.encodedImage, Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(600, sent.getWidth());
        assertEquals(840, sent.getHeight());
    }

    @Test
    public void locationWaitsForTheAccuracyThreshold() {
        startLocation();
        // An 80 m fix is not good enough: the progress dialog stays up and submit stays hidden.
        feedFix(16.4301, 80.5681, 80f);
        assertTrue(activity.progressDialog.isShowing());
        assertEquals(View.GONE, activity.submitButton.getVisibility());

        // The 12 m fix passes, so the fields fill in and submit appears.
        feedFix(16.4301, 80.5681, 12f);
        assertEquals("16.4301", ((TextView) activity.findViewById(R.id.latt)).getText().toString());
        assertEquals("80.5681", ((TextView) activity.findViewById(R.id.longg)).getText().toString());
        assertEquals(View.VISIBLE, activity.submitButton.getVisibility());
    }

    @Test
    public void submitSendsPhotoAndPositionThenOpensButtonSelection() throws Exception {
        takePhoto();
        startLocation();
        feedFix(16.4301, 80.5681, 12f);

        activity.submitButton.performClick();
        // Submission runs against the stub in the background. The loop pumps the main looper up to
        // 200 times, 25 ms apart (about 5 seconds), until the next screen starts.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(25);
            }
        }
        assertNotNull(next);
        assertEquals(ButtonSelection.class.getName(), next.getComponent().getClassName());
        assertEquals("S10002", next.getStringExtra("secretariatCode"));
        // The position is handed on as captured_latitude and captured_longitude, the same extras
        // ButtonSelectionTest.start feeds in.
        assertEquals("16.4301", next.getStringExtra("captured_latitude"));
        assertEquals("80.5681", next.getStringExtra("captured_longitude"));
    }

    @Test
    public void submitOfflineSaysNoInternetAndClosesTheProgress() throws Exception {
        takePhoto();
        startLocation();
        feedFix(16.4301, 80.5681, 12f);
        // With no active network info the screen sees the device as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.no_internet), latestMessage());
        // The progress dialog must be closed on this early exit too.
        assertTrue(!activity.progressDialog.isShowing());
    }

    @Test
    public void submitChecksPhotoThenLocationThenZeroLocation() throws Exception {
        // No photo has been taken yet, so the first check fails.
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.secretariatPhoto), latestMessage());

        takePhoto();
        activity.submitButton.performClick();
        assertEquals(activity.getString(R.string.captureGps), latestMessage());

        startLocation();
        // A fix at 0.0, 0.0 with 5 m accuracy passes the accuracy check but is still refused at
        // submit.
        feedFix(0.0, 0.0, 5f);
        Dialog fromLocation = ShadowDialog.getLatestDialog();
        activity.submitButton.performClick();
        // A new dialog shows the message comes from submit, not from the location step.
        assertTrue(ShadowDialog.getLatestDialog() != fromLocation);
        assertEquals(activity.getString(R.string.capturenotCaptured), latestMessage());
    }

    @Test
    public void aPermissionDeniedBeforeIsAskedForAgain() {
        // The click opens Dexter's permission screen, which the test builds by hand from the
        // started intent.
        activity.findViewById(R.id.capturelatlng).performClick();
        ActivityController<DexterActivity> dexter =
                Robolectric.buildActivity(DexterActivity.class, shadowOf(activity).getNextStartedActivity());
        // Setting the rationale flag before setup stands for an earlier denial; Dexter must then
        // request the permission again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        dexter.setup();

        assertNotNull(shadowOf(dexter.get()).getLastRequestedPermission());
    }

    @Test
    public void gpsOffAsksForTheLocationSettings() {
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startLocation();

        // With GPS off the screen must start an intent-sender request, checked by its request code
        // 6, and must not leave the progress dialog showing.
        assertEquals(6, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        assertTrue(!activity.progressDialog.isShowing());
    }

    @Test
    public void backOffersLogoutToLogin() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike ButtonSelection's custom dialog, this one is an AlertDialog, so its text is in
        // the standard message view.
        assertEquals(activity.getString(R.string.logout), latestMessage());

        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A bit test, since flags other than CLEAR_TOP may be present.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Plays the camera app: writes a landscape JPEG to the EXTRA_OUTPUT uri and returns OK. */
    private void takePhoto() throws Exception {
        activity.findViewById(R.id.captureimg).performClick();
        // The camera intent is started for a result; its EXTRA_OUTPUT uri is where a real camera
        // app would write.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 400 by 300 landscape shot of one solid colour, saved as JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, as with a real camera writing to EXTRA_OUTPUT, so the screen
        // must read the file at that uri.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Grants the permission in Dexter's screen, then the settings check starts the updates. */
    private void startLocation() {
        // Granted up front, so Dexter's screen finds the permission granted and goes straight on
        // to the settings check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.capturelatlng).performClick();
        Intent dexter = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        // Idling runs the queued settings check, which starts the location updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void feedFix(double latitude, double longitude, float accuracy) {
        // SystemClock.sleep moves Robolectric's fake clock 6 seconds, and the fix takes its
        // elapsed time from that clock, so each fix is newer than the one before.
        SystemClock.sleep(6000);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Idling delivers the fix to the screen's listener on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view, so this works only for AlertDialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
