/*
 * Runs LoginActivity.cropFace on the given bitmap as an RxJava source. It emits the cropped face
 * bitmap once and completes, or it reports any Exception from the crop through onError.
 */
package app.listeners;

import android.graphics.Bitmap;

import com.dorvevan.gswsattendance.LoginActivity;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class LoginBitmapTask implements ObservableOnSubscribe<Bitmap> {

    public final LoginActivity activity;
    public final Bitmap bitmap;

    public LoginBitmapTask(LoginActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Throwable {
        // emitter.isDisposed() is checked before the crop and again before each emit. While it is true
        // nothing is sent.
        if (emitter.isDisposed()) return;
        try {
            // The crop runs on whichever thread subscribes. A subscriber wanting it off the main
            // thread has to pick a scheduler with subscribeOn.
            Bitmap face = LoginActivity.cropFace(activity, bitmap);
            if (!emitter.isDisposed()) {
                emitter.onNext(face);
                emitter.onComplete();
            }
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }
}
