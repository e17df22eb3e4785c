// Stand-in for CameraX 1.0's LifecycleCameraRepository (androidx.camera:camera-lifecycle, not
// served) with the mangled members CaptureFaceActivity uses: a is the lock, b the cameras by
// owner and lens, f(owner) = setInactive. A camera is made on first use and released, its use
// cases unbound, when its owner is destroyed.
package androidx.camera.lifecycle;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;

public final class LifecycleCameraRepository {
    public final Object a = new Object();
    public final Map<a_2, LifecycleCamera> b = new HashMap<>();

    public LifecycleCamera camera(LifecycleOwner owner, CameraSelector selector, ProcessCameraProvider provider) {
        synchronized (a) {
            a_2 key = new a_2(owner, selector.getLensFacing());
            LifecycleCamera camera = b.get(key);
            if (camera == null) {
                LifecycleCamera created = new LifecycleCamera(owner, new CameraUseCaseAdapter(provider, owner, selector));
                owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        synchronized (a) {
                            b.remove(key);
                        }
                        created.l.s(created.l.q());
                    }
                });
                b.put(key, created);
                camera = created;
            }
            return camera;
        }
    }

    /** setInactive: the stand-in camera stops by itself once its last use case is unbound. */
    public void f(LifecycleOwner owner) {
    }

    /** The key of a camera: its owner and lens. */
    public record a_2(LifecycleOwner owner, int lensFacing) {
    }
}
