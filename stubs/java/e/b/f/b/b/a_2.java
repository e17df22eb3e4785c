// Stand-in for ML Kit's Face under the mangled name CaptureFaceActivity uses: f, g, h are the head
// angles (Euler Y, X, Z; the stand-in sees every face straight on, so 0); a() and b() the left and
// right eye-open probabilities, c() the smiling probability (null without classification).
package e.b.f.b.b;

public final class a_2 {
    public float f;
    public float g;
    public float h;
    private final Float leftEyeOpen;
    private final Float rightEyeOpen;
    private final Float smiling;

    a_2(Float leftEyeOpen, Float rightEyeOpen, Float smiling) {
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
        this.smiling = smiling;
    }

    public Float a() {
        return leftEyeOpen;
    }

    public Float b() {
        return rightEyeOpen;
    }

    public Float c() {
        return smiling;
    }
}
