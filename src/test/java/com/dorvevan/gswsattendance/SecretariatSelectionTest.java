/*
 * Checks that a user with two secretariats gets a secretariat list after login, and that tapping a
 * row hands that secretariat's details to ButtonSelection. loginAndNextScreen is also used by
 * VolunteerActivityTest. It clears the PreferenceStore singleton, fills and submits the login
 * form, then pumps the main looper until the login screen starts another activity or ten seconds
 * pass, and returns that intent. The test starts an AttendanceServer before logging in and stops
 * it in finally, so a failed assertion does not leave the server running.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.PreferenceStore;

import com.dorvevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.AttendanceServer;

/** Native graphics, as every test class that starts LoginActivity (its native library, one sandbox). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecretariatSelectionTest {

    /** Logs in on the login screen against the server stand-in; returns the screen it opens. */
    static Intent loginAndNextScreen(String username) throws InterruptedException {
        // Clears the static reference so this login does not start from a store left behind by an
        // earlier test in the same sandbox.
        PreferenceStore.instance = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.binding.usernameInput.setText(username);
        login.binding.passwordInput.setText("Sec@1234");
        login.binding.loginButton.performClick();
        // The login reply is handled off the main looper, so each 50 ms pause is followed by
        // idling the looper to run what was posted, for at most 10 seconds (about 200 rounds).
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This call also takes the intent peeked above out of the queue; it returns null if the
        // deadline passed with nothing started.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void loginWithTwoSecretariatsListsBothAndATapOpensButtonSelectionForIt() throws Exception {
        AttendanceServer server = AttendanceServer.start(0);
        try {
            Intent intent = loginAndNextScreen("sec_multi");
            assertEquals(SecretariatSelection.class.getName(), intent.getComponent().getClassName());
            SecretariatSelection screen = Robolectric.buildActivity(SecretariatSelection.class, intent).setup().get();

            RecyclerView list = screen.findViewById(R.id.recyclerView);
            // Two children means one bound row per secretariat in the reply, and the row order
            // matches the server's order.
            assertEquals(2, list.getChildCount());
            assertEquals("Tenali Ward 1", ((TextView) list.getChildAt(0).findViewById(R.id.textname)).getText().toString());
            assertEquals("Gudivada Ward 5", ((TextView) list.getChildAt(1).findViewById(R.id.textname)).getText().toString());

            list.getChildAt(1).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(ButtonSelection.class.getName(), next.getComponent().getClassName());
            assertEquals("GP2001", next.getStringExtra("gpCode"));
            assertEquals("Gudivada", next.getStringExtra("gpName"));
            assertEquals("S20001", next.getStringExtra("secretariatCode"));
            assertEquals("Gudivada Ward 5", next.getStringExtra("secretariatName"));
            // Coordinates are compared as strings, so their exact formatting, trailing zero
            // included, is part of what is checked.
            assertEquals("16.4350", next.getStringExtra("captured_latitude"));
            assertEquals("80.9950", next.getStringExtra("captured_longitude"));
        } finally {
            server.stop();
        }
    }
}
