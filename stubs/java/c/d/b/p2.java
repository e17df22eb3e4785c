// Stand-in for CameraX 1.0's ImageInfo under a mangled name: d() is the frame's rotation in degrees.
package c.d.b;

public interface p2 {
    int d();
}
