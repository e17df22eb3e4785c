// Stand-in for ML Kit's FaceDetectorOptions under the mangled name CaptureFaceActivity uses:
// (landmark mode, contour mode, classification mode, performance mode, tracking, minimum face
// size, executor). The stand-in detector reads the classification mode: 2 (ALL) gives the
// smiling and eyes-open probabilities, 1 (NONE) leaves them null.
package e.b.f.b.b;

import java.util.concurrent.Executor;

public final class d_2 {
    public static final int CLASSIFICATION_MODE_ALL = 2;

    final int classificationMode;

    public d_2(int landmarkMode, int contourMode, int classificationMode, int performanceMode,
               boolean trackingEnabled, float minFaceSize, Executor executor) {
        this.classificationMode = classificationMode;
    }
}
