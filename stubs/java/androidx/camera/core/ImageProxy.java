// Stand-in for CameraX (androidx.camera:camera-core): one camera frame handed to an analyzer.
package androidx.camera.core;

import android.media.Image;

/**
 * CameraX's ImageProxy also has getFormat, getPlanes and getCropRect.
 */
public interface ImageProxy extends AutoCloseable {
    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    Image getImage();

    @Override
    void close();
}
