// Stand-in for CameraX 1.0's Preview under the mangled name CaptureFaceActivity uses: the CameraX
// stand-in's Preview (E = setSurfaceProvider; b_2 = Builder, e() = build).
package c.d.b;

import androidx.camera.core.Preview;

public final class y2 extends Preview {
    public y2() {
        super(null);
    }

    public void E(SurfaceProvider surfaceProvider) {
        setSurfaceProvider(surfaceProvider);
    }

    public static final class b_2 {
        public y2 e() {
            return new y2();
        }
    }
}
