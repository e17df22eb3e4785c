// Stand-in for CameraX 1.0's ImageOutputConfig under the mangled name CaptureFaceActivity uses:
// options e (target aspect ratio), f (target rotation), h (target resolution); B and w read the
// rotation and resolution. a_2 is its Builder (a = setTargetRotation, b = setTargetResolution).
package c.d.b.l3;

import android.util.Size;

public interface h1 extends x0 {
    x0.a_2<Integer> e = new x0.a_2<>("camerax.core.imageOutput.targetAspectRatio");
    x0.a_2<Integer> f = new x0.a_2<>("camerax.core.imageOutput.targetRotation");
    x0.a_2<Size> h = new x0.a_2<>("camerax.core.imageOutput.targetResolution");

    default int B(int valueIfMissing) {
        return d(f, valueIfMissing);
    }

    default Size w(Size valueIfMissing) {
        return d(h, valueIfMissing);
    }

    interface a_2 {
        void a(int rotation);

        void b(Size resolution);
    }
}
