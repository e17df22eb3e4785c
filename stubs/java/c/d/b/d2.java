// Stand-in for CameraX 1.0's CameraX instance under the mangled name CaptureFaceActivity uses.
// Once initialised (c.d.c.b_2) it holds the CameraX stand-in's ProcessCameraProvider, whose
// cameras the mangled provider (c.d.c.f_2) binds to.
package c.d.b;

import android.content.Context;

import androidx.camera.lifecycle.ProcessCameraProvider;

public final class d2 {
    public final Context context;
    public ProcessCameraProvider provider;

    /** The second argument is CameraX's configuration provider; the stand-in camera needs none. */
    public d2(Context context, Object configProvider) {
        this.context = context;
    }
}
