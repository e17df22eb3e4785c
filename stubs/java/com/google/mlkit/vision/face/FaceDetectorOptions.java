// Stand-in for ML Kit's FaceDetectorOptions (com.google.mlkit:face-detection, not served). The
// stand-in detector reads the classification mode: ALL gives the smiling and eyes-open
// probabilities, NONE leaves them null.
package com.google.mlkit.vision.face;

public final class FaceDetectorOptions {
    public static final int LANDMARK_MODE_ALL = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_NONE = 1;
    public static final int CLASSIFICATION_MODE_ALL = 2;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    final int classificationMode;

    private FaceDetectorOptions(int classificationMode) {
        this.classificationMode = classificationMode;
    }

    public static final class Builder {
        private int classificationMode = CLASSIFICATION_MODE_NONE;

        /**
         * This setter and the ones for contours, performance and minimum face size ignore their
         * argument; the library's detector acts on each of them.
         */
        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setContourMode(int contourMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(classificationMode);
        }
    }
}
