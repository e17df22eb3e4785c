// Stand-in for CameraX (androidx.camera:camera-core): what bindToLifecycle returns.
package androidx.camera.core;

/**
 * Empty here; CameraX's Camera offers getCameraInfo and getCameraControl.
 */
public interface Camera {
}
