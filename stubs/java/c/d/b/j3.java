// Stand-in for CameraX 1.0's ViewPort under the mangled name CaptureFaceActivity uses; the CameraX
// stand-in's androidx.camera.core.ViewPort implements it.
package c.d.b;

public interface j3 {
}
