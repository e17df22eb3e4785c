/*
 * Starts the launcher activity, lets the main looper run so its hand-off happens, and checks that
 * it starts LoginActivity and finishes itself. It then builds LoginActivity from that same intent,
 * checks that the form and the version label are shown, and draws the window's decor view into an
 * ARGB bitmap. The bitmap is written as a PNG beside the resource APK named in the test
 * configuration.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher hands over to the login form. The form's picture is saved as
 * login-screen.png in the build directory. Native graphics, as in LoginActivityTest: every test
 * class that loads LoginActivity (and its native library) must share one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {

    @Test
    public void splashOpensTheLoginForm() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Runs whatever the launcher posted to the main looper, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.binding.loginLayout.getVisibility());
        assertTrue(login.binding.usernameInput.isShown());
        assertTrue(login.binding.passwordInput.isShown());
        assertTrue(login.binding.loginButton.isShown());
        assertEquals("Version: 2.2.1", login.binding.versionText.getText().toString());

        View screen = login.getWindow().getDecorView();
        // The decor view has a size only because setup laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        Properties config = new Properties();
        // The properties resource sits on the unit-test classpath, and its android_resource_apk
        // entry names a file inside the build output. If the resource is missing, the stream is
        // null and load throws.
        try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The parent of the APK path is the directory that receives the picture.
        File buildDir = new File(config.getProperty("android_resource_apk")).getParentFile();
        try (OutputStream out = new FileOutputStream(new File(buildDir, "login-screen.png"))) {
            // The quality argument has no effect on PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
