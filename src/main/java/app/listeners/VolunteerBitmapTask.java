package app.listeners;

import android.graphics.Bitmap;

import com.dorvevan.gswsattendance.VolunteerActivity;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Emits the crop from cropFace once, then completes; an exception goes out through onError instead.
 */
public final class VolunteerBitmapTask implements ObservableOnSubscribe<Bitmap> {
    public final VolunteerActivity activity;
    public final Bitmap bitmap;

    public VolunteerBitmapTask(VolunteerActivity volunteerActivity, Bitmap bitmap) {
        this.activity = volunteerActivity;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
        if (!emitter.isDisposed()) {
            try {
                Bitmap faceBitmap = VolunteerActivity.cropFace(this.activity, this.bitmap);
                // isDisposed() is checked again after the crop, so no result is emitted if it
                // turned true meanwhile.
                if (!emitter.isDisposed()) {
                    emitter.onNext(faceBitmap);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }
    }
}
