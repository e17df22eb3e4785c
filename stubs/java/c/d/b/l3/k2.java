// Stand-in for CameraX 1.0's UseCaseConfig under the mangled name CaptureFaceActivity uses; a_2 is
// its Builder (d() = getUseCaseConfig).
package c.d.b.l3;

public interface k2 extends x0 {
    interface a_2 {
        k2 d();
    }
}
