// Stand-in for CameraX 1.0's CameraSelector under the mangled name CaptureFaceActivity uses: b is
// the front lens, c the back one, c() the lens facing (0 front, 1 back), as the CameraX stand-in's
// CameraSelector gives them.
package c.d.b;

import androidx.camera.core.CameraSelector;

public final class b2 {
    public static final b2 b = new b2(CameraSelector.DEFAULT_FRONT_CAMERA);
    public static final b2 c = new b2(CameraSelector.DEFAULT_BACK_CAMERA);

    public final CameraSelector selector;

    private b2(CameraSelector selector) {
        this.selector = selector;
    }

    public Integer c() {
        return selector.getLensFacing();
    }
}
