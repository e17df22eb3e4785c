// Stand-in for CameraX 1.0's ImageAnalysisAbstractAnalyzer under the mangled name
// CaptureFaceActivity uses: the analyzer (a) and its executor (g), guarded by r, that each frame
// of the analysis use case (j2) is handed to.
package c.d.b;

import androidx.camera.core.ImageProxy;

import java.util.concurrent.Executor;

public final class k2 {
    public final Object r = new Object();
    public j2.a_2 a;
    public Executor g;

    /** Runs the analyzer on its executor; without one the frame is closed so the next can come. */
    void analyze(ImageProxy image) {
        j2.a_2 analyzer;
        Executor executor;
        synchronized (r) {
            analyzer = a;
            executor = g;
        }
        if (analyzer == null || executor == null) {
            image.close();
            return;
        }
        executor.execute(() -> analyzer.a(new q2(image)));
    }
}
