/*
 * The flatMap step between detection and liveness: each ImageHolder from detection becomes a new
 * Observable whose emissions come from an AntiSpoofingTask built on the activity and that same
 * holder.
 */
package com.dorvevan.gswsattendance;

import app.core.ImageHolder;
import app.listeners.AntiSpoofingTask;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * Maps each detection result to the liveness check of the same holder.
 */
public final class CameraResultMapper implements Function<ImageHolder, ObservableSource<ImageHolder>> {

    public final CameraActivityWithAntiSpoofing activity;

    public CameraResultMapper(CameraActivityWithAntiSpoofing activity) {
        this.activity = activity;
    }

    @Override
    public ObservableSource<ImageHolder> apply(ImageHolder holder) {
        // Observable.create runs nothing until subscribed, and it runs the task again for each
        // subscriber.
        return Observable.create(new AntiSpoofingTask(activity, holder));
    }
}
