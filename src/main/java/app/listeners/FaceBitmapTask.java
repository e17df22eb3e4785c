package app.listeners;

import android.graphics.Bitmap;

import com.dorvevan.gswsattendance.FaceRegisterActivity;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Emits the face crop of the given bitmap once, then completes; an exception from cropToFace goes
 * out through onError instead.
 */
public final class FaceBitmapTask implements ObservableOnSubscribe<Bitmap> {
    public final FaceRegisterActivity activity;
    public final Bitmap bitmap;

    public FaceBitmapTask(FaceRegisterActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
        if (!emitter.isDisposed()) {
            try {
                Bitmap faceBitmap = FaceRegisterActivity.cropToFace(this.activity, this.bitmap);
                // isDisposed() is checked again after the crop, so no result is emitted if it turned true
                // meanwhile.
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
