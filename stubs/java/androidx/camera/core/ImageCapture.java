// Stand-in for CameraX (androidx.camera:camera-core): still capture. takePicture writes the
// camera's current frame as a JPEG into the requested file.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAMERA_CLOSED = 3;

    private final int captureMode;

    protected ImageCapture(Size targetResolution, int captureMode) {
        super(targetResolution);
        this.captureMode = captureMode;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public void setTargetRotation(int rotation) {
        updateRotation(rotation);
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        FrameSource source = camera;
        // Reuses the last streamed frame instead of capturing a new one, as CameraX does, so
        // before any frame has arrived this always reports ERROR_CAMERA_CLOSED.
        Bitmap frame = source == null ? null : source.currentFrame();
        if (frame == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED, "Not bound to a valid Camera", null)));
            return;
        }
        // The file is written on the calling thread; CameraX captures and saves in the background
        // and only runs the callback on the executor.
        try (OutputStream out = new FileOutputStream(options.file)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO, "Failed to write the image", e)));
            return;
        }
        Uri uri = Uri.fromFile(options.file);
        executor.execute(() -> callback.onImageSaved(new OutputFileResults(uri)));
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileResults {
        private final Uri savedUri;

        OutputFileResults(Uri savedUri) {
            this.savedUri = savedUri;
        }

        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class Builder {
        private Size targetResolution;
        private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;

        public Builder setTargetResolution(Size size) {
            targetResolution = size;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution, captureMode);
        }
    }
}
