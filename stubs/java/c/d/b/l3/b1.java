// Stand-in for CameraX 1.0's ImageAnalysisConfig under the mangled name CaptureFaceActivity uses:
// z is the backpressure strategy option.
package c.d.b.l3;

public interface b1 extends k2, h1 {
    x0.a_2<Integer> z = new x0.a_2<>("camerax.core.imageAnalysis.backpressureStrategy");
}
