// Stand-in for CameraX 1.0's ProcessCameraProvider.getInstance step (a lambda) under the mangled
// name CaptureFaceActivity uses: hands the initialised CameraX to the provider instance and
// returns it. The context is the caller's; the stand-in provider keeps none.
package c.d.c;

import android.content.Context;

import androidx.arch.core.util.Function;

import c.d.b.d2;

public final class c_2 implements Function<d2, f_2> {
    public c_2(Context context) {
    }

    @Override
    public f_2 apply(d2 cameraX) {
        f_2.g.cameraX = cameraX;
        return f_2.g;
    }
}
