/*
 * The source of the per-frame pipeline: on subscribe it runs detectFace once on its frame, then
 * emits a single holder and completes, or emits the error. It never closes the frame;
 * CameraResultConsumer or CameraErrorConsumer does that.
 */
package com.dorvevan.gswsattendance;

import androidx.camera.core.ImageProxy;

import app.core.ImageHolder;

import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

/**
 * Runs face detection on one camera frame and emits the resulting ImageHolder. A detection that
 * throws becomes an error emit instead.
 */
public final class CameraSourceSubscriber implements ObservableOnSubscribe<ImageHolder> {

    public final CameraActivityWithAntiSpoofing activity;
    public final ImageProxy image;

    public CameraSourceSubscriber(CameraActivityWithAntiSpoofing activity, ImageProxy image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void subscribe(ObservableEmitter<ImageHolder> emitter) throws Throwable {
        // A subscription that is already disposed skips detection entirely.
        if (emitter.isDisposed()) return;
        try {
            ImageHolder holder = CameraActivityWithAntiSpoofing.detectFace(activity, image);
            // Checked again because the subscriber may dispose while detection runs.
            if (!emitter.isDisposed()) {
                emitter.onNext(holder);
                emitter.onComplete();
            }
        } catch (Exception e) {
            // Without this check, an error after disposal would go to RxJavaPlugins' global error
            // handler.
            if (!emitter.isDisposed()) {
                emitter.onError(e);
            }
        }
    }
}
