package app.listeners;

import android.graphics.Bitmap;

import com.dorvevan.gswsattendance.LoginActivity;

import t7.c_2;
import z7.b_2;

/**
 * Crops the face out of the given bitmap. It hands the crop, or any exception from cropFace, to
 * the emitter.
 */
public final class LoginBitmapTask implements c_2<Bitmap> {

    public final LoginActivity activity;
    public final Bitmap bitmap;

    public LoginBitmapTask(LoginActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void a(b_2.a_2 emitter) throws Throwable {
        // emitter.a() is checked before the crop and again before each emit. While it is true
        // nothing is sent.
        if (emitter.a()) return;
        try {
            Bitmap face = LoginActivity.cropFace(activity, bitmap);
            if (!emitter.a()) {
                emitter.d(face);
                emitter.b();
            }
        } catch (Exception e) {
            if (!emitter.a()) {
                emitter.c(e);
            }
        }
    }
}
