// Stand-in for CameraX (androidx.camera:camera-core): the preview use case.
package androidx.camera.core;

import android.util.Size;

public class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    protected Preview(Size targetResolution) {
        super(targetResolution);
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Hands each frame to the provider, which shows it. */
    void show(android.graphics.Bitmap frame) {
        if (surfaceProvider != null) {
            surfaceProvider.onFrame(frame);
        }
    }

    /** Where the preview is drawn (a PreviewView). */
    public interface SurfaceProvider {
        /**
         * CameraX's SurfaceProvider instead gets onSurfaceRequested with a SurfaceRequest to draw
         * into.
         */
        void onFrame(android.graphics.Bitmap frame);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size size) {
            targetResolution = size;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution);
        }
    }
}
