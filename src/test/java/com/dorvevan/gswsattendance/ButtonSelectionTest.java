/*
 * Robolectric tests for the screen that picks who is marking attendance, run against a local stub
 * AttendanceServer that is started fresh for each test and stopped afterwards. start builds the
 * screen from the extras the earlier screens pass, and submitAadhaar drives the others path. The
 * tests check the extras handed on to VolunteerActivity, the rejection of an Aadhaar number with
 * the wrong length or checksum, and where Back leads: a logout when the login had one secretariat,
 * or the list when it had several. loginAndNextScreen, shared with SecretariatSelectionTest,
 * performs a real login against the stub first.
 */
package com.dorvevan.gswsattendance;

import static com.dorvevan.gswsattendance.SecretariatSelectionTest.loginAndNextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.server.AttendanceServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonSelectionTest {

    private AttendanceServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and tearDown stops it, so no server state carries over
        // between tests.
        server = AttendanceServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static ButtonSelection start() {
        // The captured_ coordinates arrive under these names and are passed on as latitude and
        // longitude, as the secretariat test checks.
        Intent intent = new Intent()
                .putExtra("gpCode", "GP1001").putExtra("gpName", "Tenali")
                .putExtra("secretariatCode", "S10001").putExtra("secretariatName", "Tenali Ward 1")
                .putExtra("captured_latitude", "16.2430").putExtra("captured_longitude", "80.6400");
        return Robolectric.buildActivity(ButtonSelection.class, intent).setup().get();
    }

    static void submitAadhaar(ButtonSelection screen, String number) {
        // Follows the user's order: choose the others card, type the number, then submit.
        screen.findViewById(R.id.others).performClick();
        ((EditText) screen.findViewById(R.id.uidId)).setText(number);
        screen.findViewById(R.id.submitButton).performClick();
    }

    @Test
    public void secretariatCardOpensVolunteerAttendanceAsSecretariate() {
        ButtonSelection screen = start();
        screen.findViewById(R.id.secretariat).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VolunteerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secretariate", next.getStringExtra("employee_type"));
        assertEquals("GP1001", next.getStringExtra("gpCode"));
        assertEquals("S10001", next.getStringExtra("secretariatCode"));
        assertEquals("Tenali Ward 1", next.getStringExtra("secretariatName"));
        assertEquals("16.2430", next.getStringExtra("latitude"));
        assertEquals("80.6400", next.getStringExtra("longitude"));
    }

    @Test
    public void othersCardWithValidAadhaarOpensVolunteerAttendanceAsOthers() {
        ButtonSelection screen = start();
        submitAadhaar(screen, "234123412346");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VolunteerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("others", next.getStringExtra("employee_type"));
        assertEquals("234123412346", next.getStringExtra("uidNumber"));
    }

    @Test
    public void aadhaarOfWrongLengthOrChecksumShowsTheError() {
        ButtonSelection screen = start();
        // The first number has 11 digits, so its length is wrong; the second has 12 digits but
        // fails the Verhoeff check. Both must leave the error on the field and start no screen.
        for (String wrong : new String[]{"23412341234", "234123412345"}) {
            submitAadhaar(screen, wrong);
            assertEquals("Please enter correct Aadhaar number", ((EditText) screen.findViewById(R.id.uidId)).getError().toString());
            // getNextStartedActivity removes what it returns, so null here means this very
            // submission started nothing.
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    @Test
    public void backWithOneSecretariatLogsOutAtTheServerAndReturnsToLogin() throws Exception {
        // Builds the screen from the intent that a real login of a one-secretariat user leads to,
        // so Back takes the logout path.
        ButtonSelection screen = Robolectric.buildActivity(ButtonSelection.class, loginAndNextScreen("sec_single")).setup().get();
        screen.onBackPressed();
        Dialog logoutDialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.logout), ((TextView) logoutDialog.findViewById(R.id.tvContent)).getText().toString());
        logoutDialog.findViewById(R.id.positiveButton).performClick();

        // The logout reply arrives from background work. The loop pumps the main looper for up to
        // 10 seconds until a new dialog with a message view replaces the confirmation.
        long end = System.currentTimeMillis() + 10000;
        Dialog answer = ShadowDialog.getLatestDialog();
        while ((answer == logoutDialog || answer.findViewById(R.id.tvContent) == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            answer = ShadowDialog.getLatestDialog();
        }
        assertEquals("Logged out successfully", ((TextView) answer.findViewById(R.id.tvContent)).getText().toString());
        answer.findViewById(R.id.positiveButton).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exact equality: CLEAR_TOP must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void backWithSeveralSecretariatsReturnsToTheList() throws Exception {
        // Only this login's side effects matter, since they leave several secretariats behind so
        // Back returns to the list; the screen itself is built from the plain test intent.
        loginAndNextScreen("sec_multi");
        ButtonSelection screen = start();
        screen.onBackPressed();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SecretariatSelection.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }
}
