/*
 * Wraps a liveness check as an RxJava source. On subscribe it runs
 * CameraActivityWithAntiSpoofing.checkLiveness on the held activity and image, then emits that
 * same ImageHolder and completes, or it passes any Exception to onError.
 */
package app.listeners;

import app.core.ImageHolder;

import com.dorvevan.gswsattendance.CameraActivityWithAntiSpoofing;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

public final class AntiSpoofingTask implements ObservableOnSubscribe<ImageHolder> {

    public final CameraActivityWithAntiSpoofing activity;
    public final ImageHolder result;

    public AntiSpoofingTask(CameraActivityWithAntiSpoofing activity, ImageHolder result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void subscribe(ObservableEmitter<ImageHolder> emitter) throws Throwable {
        // The emitter is checked for disposal at entry and again before each signal, so a
        // subscriber that has gone away gets no event.
        if (emitter.isDisposed()) return;
        try {
            CameraActivityWithAntiSpoofing.checkLiveness(activity, result);
            if (!emitter.isDisposed()) {
                emitter.onNext(result);
                emitter.onComplete();
            }
        } catch (Exception e) {
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }
}
