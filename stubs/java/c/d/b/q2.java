// Stand-in for CameraX 1.0's ImageProxy under the mangled name CaptureFaceActivity uses: one frame
// of the CameraX stand-in (C() = getImage, m() = getImageInfo). Closing it lets the next frame come.
package c.d.b;

import android.media.Image;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

public final class q2 {
    private final ImageProxy proxy;

    q2(ImageProxy proxy) {
        this.proxy = proxy;
    }

    public Image C() {
        return proxy.getImage();
    }

    public p2 m() {
        ImageInfo info = proxy.getImageInfo();
        return info::getRotationDegrees;
    }

    public void close() {
        proxy.close();
    }
}
