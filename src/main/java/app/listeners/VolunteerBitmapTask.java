package app.listeners;

import android.graphics.Bitmap;

import com.dorvevan.gswsattendance.VolunteerActivity;

/**
 * Emits the crop from cropToFaces once, then completes; an exception goes out through c instead.
 */
public final class VolunteerBitmapTask implements t7.c_2<Bitmap> {
    public final VolunteerActivity activity;
    public final Bitmap bitmap;

    public VolunteerBitmapTask(VolunteerActivity volunteerActivity, Bitmap bitmap) {
        this.activity = volunteerActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void a(z7.b_2.a_2 emitter) throws Throwable {
        if (!emitter.a()) {
            try {
                Bitmap faceBitmap = VolunteerActivity.cropToFaces(this.activity, this.bitmap);
                // a() is checked again after the crop, so no result is emitted if it turned true
                // meanwhile.
                if (!emitter.a()) {
                    emitter.d(faceBitmap);
                    emitter.b();
                }
            } catch (Exception e) {
                if (!emitter.a()) {
                    emitter.c(e);
                }
            }
        }
    }
}
