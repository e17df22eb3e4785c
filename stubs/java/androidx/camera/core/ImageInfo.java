// Stand-in for CameraX (androidx.camera:camera-core): metadata of one frame.
package androidx.camera.core;

/**
 * CameraX's ImageInfo also has getTimestamp.
 */
public interface ImageInfo {
    int getRotationDegrees();
}
