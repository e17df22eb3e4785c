// Stand-in for CameraX (androidx.camera:camera-core): the analysis use case. With
// STRATEGY_KEEP_ONLY_LATEST the next frame comes only after the analyzer closed the last one.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;
    /** A frame is with the analyzer and not closed yet. */
    boolean frameInFlight;

    protected ImageAnalysis(Size targetResolution) {
        super(targetResolution);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        if (camera != null) {
            camera.schedule(0);
        }
    }

    public void setTargetRotation(int rotation) {
        // Only stored; frames still report rotation 0, unlike CameraX.
        updateRotation(rotation);
    }

    /** Returns false when no analyzer is set. */
    boolean analyze(ImageProxy image) {
        Analyzer a = analyzer;
        Executor ex = executor;
        if (a == null || ex == null) {
            return false;
        }
        ex.execute(() -> a.analyze(image));
        return true;
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size size) {
            targetResolution = size;
            return this;
        }

        /**
         * The argument is ignored; CameraX also accepts STRATEGY_BLOCK_PRODUCER.
         */
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution);
        }
    }
}
