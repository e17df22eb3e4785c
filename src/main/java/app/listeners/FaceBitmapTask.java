package app.listeners;

import android.graphics.Bitmap;

import com.dorvevan.gswsattendance.FaceRegisterActivity;

/**
 * Emits the face crop of the given bitmap once, then completes; an exception from cropToFace goes
 * out through c instead.
 */
public final class FaceBitmapTask implements t7.c_2<Bitmap> {
    public final FaceRegisterActivity activity;
    public final Bitmap bitmap;

    public FaceBitmapTask(FaceRegisterActivity faceRegisterActivity, Bitmap bitmap) {
        this.activity = faceRegisterActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void a(z7.b_2.a_2 emitter) throws Throwable {
        if (!emitter.a()) {
            try {
                Bitmap faceBitmap = FaceRegisterActivity.cropToFace(this.activity, this.bitmap);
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
