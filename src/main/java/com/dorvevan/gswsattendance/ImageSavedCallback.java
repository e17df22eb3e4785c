/*
 * The save callback for a CaptureFaceActivity photo. Both outcomes set an empty Intent as the
 * result and finish, so the caller learns the outcome only from the result code. The photo itself
 * is not carried in the Intent.
 */
package com.dorvevan.gswsattendance;

import android.app.Activity;
import android.content.Intent;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

/**
 * Receives CaptureFaceActivity's photo: once it is saved to the activity's file the screen returns
 * RESULT_OK; if it could not be taken, RESULT_CANCELED.
 */
public final class ImageSavedCallback implements ImageCapture.OnImageSavedCallback {

    public final CaptureFaceActivity activity;

    public ImageSavedCallback(CaptureFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    @Override
    public void onError(ImageCaptureException exception) {
        // Unlike CameraResultConsumer.onError, no toast is shown and the exception is dropped.
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }
}
