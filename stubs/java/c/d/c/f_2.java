// Stand-in for CameraX 1.0's ProcessCameraProvider under the mangled name CaptureFaceActivity
// uses: g is the instance, b its CameraX initialisation future (guarded by a), d the repository
// of its lifecycle cameras; a(owner, selector, viewPort, useCases) binds the use cases to the
// camera of the selector's lens, through the CameraX stand-in's ProcessCameraProvider.
package c.d.c;

import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.LifecycleCameraRepository;
import androidx.lifecycle.LifecycleOwner;

import c.d.b.b2;
import c.d.b.d2;
import c.d.b.h3;
import c.d.b.j3;

import com.google.common.util.concurrent.ListenableFuture;

public final class f_2 {
    public static final f_2 g = new f_2();

    public final Object a = new Object();
    public ListenableFuture<d2> b;
    public final LifecycleCameraRepository d = new LifecycleCameraRepository();
    d2 cameraX;

    private f_2() {
    }

    public LifecycleCamera a(LifecycleOwner owner, b2 selector, j3 viewPort, h3... useCases) {
        c.b.a_2.e();
        UseCaseGroup.Builder group = new UseCaseGroup.Builder().setViewPort((ViewPort) viewPort);
        for (h3 useCase : useCases) {
            group.addUseCase((UseCase) useCase);
        }
        LifecycleCamera camera = d.camera(owner, selector.selector, cameraX.provider);
        synchronized (camera.j) {
            camera.l.addUseCases(group.build());
        }
        return camera;
    }
}
