// Stand-in for ML Kit's Face (com.google.mlkit:face-detection, not served): the head angles (the
// stand-in sees every face straight on, so 0), the eye-open and smiling probabilities (null without
// classification).
package com.google.mlkit.vision.face;

/**
 * No getBoundingBox, getTrackingId, landmarks or contours, which the library's Face has.
 */
public final class Face {
    private final Float leftEyeOpen;
    private final Float rightEyeOpen;
    private final Float smiling;

    Face(Float leftEyeOpen, Float rightEyeOpen, Float smiling) {
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    public float getHeadEulerAngleX() {
        return 0f;
    }

    public float getHeadEulerAngleY() {
        return 0f;
    }

    public float getHeadEulerAngleZ() {
        return 0f;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }

    public Float getSmilingProbability() {
        return smiling;
    }
}
