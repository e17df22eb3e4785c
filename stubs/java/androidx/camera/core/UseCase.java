// Stand-in for CameraX (androidx.camera:camera-core): base of Preview, ImageCapture, ImageAnalysis.
package androidx.camera.core;

import android.util.Size;

public abstract class UseCase {
    final Size targetResolution;
    int targetRotation;
    /** The camera this use case is bound to, or null. */
    protected FrameSource camera;

    UseCase(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    /** Returns true when the rotation changed. */
    boolean updateRotation(int rotation) {
        boolean changed = rotation != targetRotation;
        targetRotation = rotation;
        return changed;
    }

    void attach(FrameSource camera) {
        this.camera = camera;
    }

    void detach() {
        camera = null;
    }
}
