/*
 * Robolectric tests for the front-camera screen that checks a face is live before photographing
 * it. Instead of a real camera, FrameSource plays image files whose paths the test puts in a
 * system property. The main looper acts as the frame clock, so runUntil must keep idling it while
 * background detection finishes. face draws a simple synthetic face on a white card and can turn
 * it into a grey print, and save writes any bitmap as a PNG temp file. The tests cover a live face
 * written to the output file, an empty frame timing out, two faces refused and a grey print
 * flagged as not live.
 */
package com.dorvevan.gswsattendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.TextView;

import androidx.camera.core.FrameSource;

import com.dorvevan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityWithAntiSpoofingTest {

    private ActivityController<CameraActivityWithAntiSpoofing> controller;

    @After
    public void tearDown() {
        // The frame list is a JVM-wide property; clearing it keeps one test's frames out of the
        // next.
        System.clearProperty(FrameSource.FRAMES_PROPERTY);
    }

    /** A face drawn on a white card; grey turns it into a black-and-white print. */
    static File face(int skin, boolean grey) throws Exception {
        // 240 by 320 pixels, the width the live-face test later expects in the written photo.
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(skin);
        // The oval spans 60 to 180 across and 70 to 240 down, leaving white margin all round, so
        // the whole face sits inside the frame.
        canvas.drawOval(60, 70, 180, 240, paint);
        paint.setColor(Color.rgb(40, 30, 20));
        canvas.drawCircle(95, 130, 8, paint);
        canvas.drawCircle(145, 130, 8, paint);
        paint.setColor(Color.rgb(180, 40, 40));
        canvas.drawRect(100, 195, 140, 205, paint);
        if (grey) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int p = bitmap.getPixel(x, y);
                    // Integer luma with the weights 0.299, 0.587 and 0.114 scaled by 1000; skin
                    // (210, 160, 120) gives (62790 + 93920 + 13680) / 1000 = 170, written to red,
                    // green and blue alike.
                    int l = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                    bitmap.setPixel(x, y, Color.rgb(l, l, l));
                }
            }
        }
        return save(bitmap);
    }

    static File save(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the frames read back hold exactly the drawn pixels; the quality
            // 100 has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Starts a camera screen with the extras its callers give; the camera plays the frame files. */
    static <T extends Activity> ActivityController<T> startCamera(Class<T> screen, File photo, File... frames) {
        StringBuilder paths = new StringBuilder();
        for (File frame : frames) {
            // Joins the paths with the platform path separator and no leading separator, so two
            // frames give a:b on Unix.
            paths.append(paths.length() == 0 ? "" : File.pathSeparator).append(frame.getAbsolutePath());
        }
        // Set before setup() so the frames are in place when the screen starts.
        System.setProperty(FrameSource.FRAMES_PROPERTY, paths.toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // The output File goes in as a Serializable extra, and the screen writes its photo there.
        intent.putExtra("file", photo);
        intent.putExtra("CameraFacing", "front");
        intent.putExtra("WhichModule", "Att");
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private CameraActivityWithAntiSpoofing start(File frame, File photo) {
        controller = startCamera(CameraActivityWithAntiSpoofing.class, photo, frame);
        return controller.get();
    }

    /** Runs the main looper (the camera's frame clock) while background work finishes. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 seconds without failing; every caller asserts afterwards, so a
        // time-out shows up as that assertion failing.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Advancing fake time by 5 ms per turn while sleeping 20 ms of real time lets both the
            // frame clock and the real background threads move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(20);
        }
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.statusMsg)).getText().toString();
    }

    @Test
    public void liveFaceIsPhotographedIntoTheFile() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        CameraActivityWithAntiSpoofing activity = start(face(Color.rgb(210, 160, 120), false), photo);

        // Ends once the screen finishes itself after taking the photo.
        runUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        Bitmap written = BitmapFactory.decodeFile(photo.getAbsolutePath());
        assertEquals(240, written.getWidth());
    }

    @Test
    public void emptyFrameAsksToBeInFrameThenTimesOut() throws Exception {
        Bitmap wall = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.rgb(200, 210, 220));
        CameraActivityWithAntiSpoofing activity = start(save(wall), File.createTempFile("photo", ".jpg"));

        // First waits for the prompt, then moves fake time 17 seconds in one step, which must pass
        // the screen's time-out and cancel it.
        runUntil(() -> status(activity).equals("Please be in the frame"));
        assertEquals("Please be in the frame", status(activity));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void twoFacesSideBySideAreRefused() throws Exception {
        Bitmap one = BitmapFactory.decodeFile(face(Color.rgb(210, 160, 120), false).getPath());
        // A 480-wide canvas with the face drawn at x 0 and at x 240 shows two whole faces side by
        // side; pixels not covered stay transparent.
        Bitmap two = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(two);
        canvas.drawBitmap(one, 0, 0, null);
        canvas.drawBitmap(one, 240, 0, null);
        File photo = File.createTempFile("photo", ".jpg");
        CameraActivityWithAntiSpoofing activity = start(save(two), photo);

        runUntil(() -> status(activity).equals("Only one person should be in the frame"));

        assertEquals("Only one person should be in the frame", status(activity));
        // createTempFile made the file empty, so a length of 0 shows no photo was written.
        assertEquals(0, photo.length());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void greyPrintIsNotLive() throws Exception {
        CameraActivityWithAntiSpoofing activity = start(face(Color.rgb(210, 160, 120), true), File.createTempFile("photo", ".jpg"));
        // Read from the resources so the test follows the text the screen shows.
        String notLive = activity.getString(R.string.spoof_detected);

        runUntil(() -> status(activity).equals(notLive));

        assertEquals(notLive, status(activity));
        // A spoof leaves the screen open instead of cancelling it.
        assertFalse(activity.isFinishing());
    }
}
