// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served) under the
// mangled name CaptureFaceActivity uses: t(options) = FaceDetection.getClient.
package e.b.a.c;

import e.b.f.b.b.c_2;
import e.b.f.b.b.d_2;

public final class a_2 {
    private a_2() {
    }

    public static c_2 t(d_2 options) {
        return new c_2(options);
    }
}
