/*
 * The error handler of the per-frame pipeline: it logs why the frame failed and closes that
 * frame's ImageProxy.
 */
package com.dorvevan.gswsattendance;

import android.util.Log;

import androidx.camera.core.ImageProxy;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * A frame whose detection or liveness check failed is dropped: it is closed so the next one can
 * come.
 */
public final class CameraErrorConsumer implements Consumer<Throwable> {

    public final ImageProxy image;

    public CameraErrorConsumer(ImageProxy image) {
        this.image = image;
    }

    @Override
    public void accept(Throwable throwable) {
        // A null throwable message logs as "Frame dropped: null".
        Log.e("CameraActivity", "Frame dropped: " + throwable.getMessage());
        image.close();
    }
}
