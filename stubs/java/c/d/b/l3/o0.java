// Stand-in for CameraX 1.0's CameraInternal under the mangled name CaptureFaceActivity uses: the
// camera a use case is bound to; f() is its camera info (here the stand-in camera itself).
package c.d.b.l3;

public interface o0 {
    Object f();
}
