/*
 * Exercises LoginActivity against AttendanceServer. It covers a successful login that stores the
 * session and opens ButtonSelection, field and network checks, and the server's wrong-password
 * message. It also covers the new-version dialog with its clear and download paths, a server alert
 * shown before the next screen, the credentials and face panel toggle, an update-check result, and
 * the exit prompt. Replies arrive off the main thread, so tests poll with waitFor, which sleeps
 * and idles the main looper until a condition holds or the deadline passes. replyDialog builds on
 * waitFor to find the reply dialog, and FaceLoginTest reuses waitFor.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.core.PreferenceStore;

import com.dorvevan.R;
import com.google.android.material.tabs.TabLayout;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.AttendanceServer;

/**
 * The login screen's jobs against the server stand-in. Native graphics, as in SplashScreenTest:
 * LoginActivity's native library can be loaded by one Robolectric sandbox per JVM only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * Restarted with a different seed by the version test; tearDown stops whichever instance is
     * current.
     */
    private AttendanceServer server;

    @Before
    public void setUp() throws Exception {
        // Drops the cached store so no session or stored face carries over between tests.
        PreferenceStore.instance = null;
        server = AttendanceServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the seed override so a later test's server starts from the default seed.
        System.clearProperty("gsws.seed");
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheSecretariatScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "sec_single", "Sec@1234");
        // Waits up to 10 seconds, because the server reply and the storing of the session happen
        // off the main thread.
        waitFor(10000, () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ButtonSelection.class.getName(), next.getComponent().getClassName());
        // The extras carry values from the server's reply: the secretariat code and a captured
        // latitude.
        assertEquals("S10001", next.getStringExtra("secretariatCode"));
        assertEquals("16.2430", next.getStringExtra("captured_latitude"));
        PreferenceStore store = PreferenceStore.getInstance(activity);
        assertTrue(!store.getSession().isEmpty());
        assertEquals("sec_single", store.getUsername());
        // The first panchayat entry stored from the reply carries the same secretariat code.
        assertEquals("S10001", store.getGpDetails().get(0).getSecretariatCode());
    }

    @Test
    public void loginFormChecksItsFieldsAndTheNetwork() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty, only the username error is set.
        activity.binding.loginButton.performClick();
        assertEquals("Please enter username", activity.binding.usernameInput.getError().toString());

        activity.binding.usernameInput.setText("sec_single");
        activity.binding.loginButton.performClick();
        // Once a username is present, the password error is checked next.
        assertEquals("Please enter Password", activity.binding.passwordInput.getError().toString());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network, the no-internet dialog appears at once, with no wait, so the
        // check runs before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.binding.passwordInput.setText("Sec@1234");
        activity.binding.loginButton.performClick();
        assertEquals(activity.getString(R.string.no_internet), content(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "sec_single", "wrong");
        // The dialog shows the server's own message text, and no screen is started.
        assertEquals("Invalid username or password", content(replyDialog(null)));
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    @Test
    public void oldVersionOffersTheDownloadOrClearsTheForm() throws Exception {
        // Restarts the server with a copy of the seed whose appVersion value is replaced, so the
        // login reply reports a different version.
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        String text = new String(Files.readAllBytes(Paths.get("stubs/server-seed.json")), StandardCharsets.UTF_8);
        Files.write(seed, text.replace("\"appVersion\": \"2.2.1\"", "\"appVersion\": \"2.3.0\"").getBytes(StandardCharsets.UTF_8));
        // The property must be set before start so that the new server reads the modified seed.
        System.setProperty("gsws.seed", seed.toString());
        server = AttendanceServer.start(0);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login(activity, "sec_single", "Sec@1234");
        Dialog cancelDialog = replyDialog(null);
        assertTrue(content(cancelDialog).startsWith("A new version of the app is available"));
        // Cancelling the update dialog clears both fields.
        cancelDialog.findViewById(R.id.negativeButton).performClick();
        assertEquals("", activity.binding.usernameInput.getText().toString());
        assertEquals("", activity.binding.passwordInput.getText().toString());

        login(activity, "sec_single", "Sec@1234");
        // Passing the first dialog makes the wait skip it and return the second reply's dialog.
        Dialog downloadDialog = replyDialog(cancelDialog);
        TextView download = downloadDialog.findViewById(R.id.positiveButton);
        assertEquals("Download", download.getText().toString());
        // Download opens an ACTION_VIEW intent for the APK link the server sends.
        download.performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8089/app/gsws-attendance-2.2.1.apk", browser.getDataString());
    }

    @Test
    public void serverAlertIsShownBeforeTheNextScreen() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This account's reply carries a server alert, which must be dismissed before navigation.
        login(activity, "alert_user", "Sec@1234");
        Dialog alert = replyDialog(null);
        assertEquals("Attendance must be marked before 10:30 AM.", content(alert));
        // No screen is started while the alert is up.
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);

        // Dismissing the alert opens VolunteerActivity for this account, with the employee type
        // passed along.
        alert.findViewById(R.id.positiveButton).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VolunteerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secretariate", next.getStringExtra("employee_type"));
    }

    @Test
    public void toggleAndTabsSwitchBetweenCredentialsAndFacePanels() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // A stored face before setup is what makes the face-login toggle visible.
        PreferenceStore.getInstance(controller.get()).saveRegisteredImage1(new float[]{0.5f});
        LoginActivity activity = controller.setup().get();
        assertEquals(View.VISIBLE, activity.binding.credorFaceButton.getVisibility());

        // Each click of the toggle swaps the panels and flips the button's label.
        activity.binding.credorFaceButton.performClick();
        assertEquals(View.GONE, activity.binding.loginLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.faceAuthLayout.getVisibility());
        assertEquals("Login Using Credentials", activity.binding.credorFaceButton.getText().toString());
        activity.binding.credorFaceButton.performClick();
        assertEquals(View.VISIBLE, activity.binding.loginLayout.getVisibility());
        assertEquals("Face Login", activity.binding.credorFaceButton.getText().toString());

        TabLayout tabs = activity.binding.tabs;
        // The tabs switch the same two panels independently of the toggle.
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.binding.faceAuthLayout.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, activity.binding.loginLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.faceAuthLayout.getVisibility());
    }

    @Test
    public void playUpdateCheckFindsNoUpdateAndLoginGoesOn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Delivers the update-check request's result straight to the activity; with this result it
        // toasts a failure and leaves the login form in place.
        activity.onActivityResult(124, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update Failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
        assertTrue(activity.binding.loginButton.isShown());
    }

    @Test
    public void backAsksBeforeLeavingTheApp() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Back shows an exit prompt, and its positive button finishes the activity.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit?", content(dialog));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Only fills the fields and clicks; callers wait for the outcome themselves.
     */
    private static void login(LoginActivity activity, String username, String password) {
        activity.binding.usernameInput.setText(username);
        activity.binding.passwordInput.setText(password);
        activity.binding.loginButton.performClick();
    }

    /** Waits for the reply's dialog (custom_alert_dialog) that follows the progress dialog. */
    private static Dialog replyDialog(Dialog previous) {
        // Excluding previous stops an older reply dialog that is still the latest from being
        // returned again.
        waitFor(10000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The tvContent view marks the reply dialog and tells it apart from the progress
            // dialog shown while waiting.
            return d != null && d != previous && d.isShowing() && d.findViewById(R.id.tvContent) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String content(Dialog dialog) {
        assertNotNull(dialog);
        return ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString();
    }

    /** Idles the main looper until done holds, for at most millis. */
    static void waitFor(long millis, BooleanSupplier done) {
        // The deadline uses the wall clock; each turn sleeps so background threads can post their
        // results, then idles the main looper to run them.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption becomes an assertion failure so the test stops instead of
                // carrying on.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more after the loop, so a timeout fails with "timed out"
        // rather than passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }
}
