// Stand-in for CameraX 1.0's LifecycleCamera (androidx.camera:camera-lifecycle, not served) with
// the mangled members CaptureFaceActivity uses: i() = getUseCases, j the lock, l the use case
// adapter, g() = getLifecycleOwner.
package androidx.camera.lifecycle;

import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.lifecycle.LifecycleOwner;

import c.d.b.h3;

import java.util.Collections;
import java.util.List;

public final class LifecycleCamera {
    public final Object j = new Object();
    public final CameraUseCaseAdapter l;
    private final LifecycleOwner owner;

    LifecycleCamera(LifecycleOwner owner, CameraUseCaseAdapter adapter) {
        this.owner = owner;
        l = adapter;
    }

    public List<h3> i() {
        synchronized (j) {
            return Collections.unmodifiableList(l.q());
        }
    }

    public LifecycleOwner g() {
        return owner;
    }
}
