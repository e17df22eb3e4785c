// Stand-in for CameraX 1.0's ImageCaptureConfig under the mangled name CaptureFaceActivity uses:
// z is the capture mode option.
package c.d.b.l3;

public interface c1 extends k2, h1 {
    x0.a_2<Integer> z = new x0.a_2<>("camerax.core.imageCapture.captureMode");
}
