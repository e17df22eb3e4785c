/*
 * Reads the completed future's provider into the activity, then starts the camera. Any exception
 * from get() or startCamera() ends in the empty catch, so the camera does not start and nothing is
 * shown.
 */
package com.dorvevan.gswsattendance;

/**
 * Runs when CaptureFaceActivity's camera provider future completes: keeps the provider and starts
 * the camera.
 */
public final class CameraProviderListener implements Runnable {

    public final CaptureFaceActivity activity;

    public CameraProviderListener(CaptureFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The provider must be stored before startCamera runs on the next line.
            activity.cameraProvider = activity.cameraProviderFuture.get();
            activity.startCamera();
        } catch (Exception e) {

        }
    }
}
