/*
 * The per-frame subscriber of the anti-spoofing pipeline, and the save callback for the photo it
 * starts. accept reads the holder's enabled and selected flags to choose either a status message
 * or the capture. Before capturing, it clears the pipeline subscriptions and unbinds analysis, so
 * a later frame cannot start a second capture. onImageSaved and onError then end the activity with
 * RESULT_OK or RESULT_CANCELED.
 */
package com.dorvevan.gswsattendance;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.core.content.ContextCompat;

import com.dorvevan.R;

import app.core.ImageHolder;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Handles the result of one frame: shows why it was not taken (no face, more than one face, not a
 * live face) or, for one live face, captures the photo into the activity's file and returns
 * RESULT_OK. The frame is closed either way so the next one can come.
 */
public final class CameraResultConsumer implements Consumer<ImageHolder>, ImageCapture.OnImageSavedCallback {

    public final CameraActivityWithAntiSpoofing activity;
    public final ImageProxy image;

    public CameraResultConsumer(CameraActivityWithAntiSpoofing activity, ImageProxy image) {
        this.activity = activity;
        this.image = image;
    }

    @Override
    public void accept(ImageHolder holder) {
        try {
            // Not enabled means detection did not find exactly one face, and the holder's own
            // label text is shown as it is.
            if (!holder.enabled) {
                activity.statusMessage.setText(holder.label);
            } else if (!holder.selected) {
                activity.statusMessage.setText(R.string.spoof_detected);
            } else {
                // One live face: stop analysing and take the photo.
                activity.disposables.clear();
                // Only imageAnalysis is unbound, so the preview and imageCapture stay bound, and
                // takePicture below needs imageCapture.
                activity.cameraProvider.unbind(activity.imageAnalysis);
                activity.statusMessage.setText(R.string.capturing_photo_dont_move);
                activity.previewBorderView.setBackground(activity.getResources().getDrawable(R.drawable.preview_circle_green));
                ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(activity.imageFile).build();
                // The callback is this object on the main executor, so onImageSaved or onError
                // runs on the UI thread and can finish the activity directly.
                activity.imageCapture.takePicture(options, ContextCompat.getMainExecutor(activity), this);
            }
        } finally {
            // Closing in finally releases the frame on every branch, even if capture setup throws;
            // the photo itself comes from imageCapture, not from this frame.
            image.close();
        }
    }

    @Override
    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }

    @Override
    public void onError(ImageCaptureException exception) {
        // A generic toast is shown, and the exception details are neither logged nor returned in
        // the result Intent.
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.Something_went_wrong_Please_Try_again), Toast.LENGTH_SHORT).show();
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }
}
