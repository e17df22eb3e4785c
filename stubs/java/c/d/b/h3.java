// Stand-in for CameraX 1.0's UseCase under the mangled name CaptureFaceActivity uses; the CameraX
// stand-in's androidx.camera.core.UseCase implements it.
package c.d.b;

public interface h3 {
}
