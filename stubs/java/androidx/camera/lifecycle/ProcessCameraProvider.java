// Stand-in for CameraX (androidx.camera:camera-lifecycle), which is not served: binds use cases
// to the camera stand-in (androidx.camera.core.FrameSource) of the chosen lens, until they are
// unbound or their lifecycle owner is destroyed.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FrameSource;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final FrameSource[] cameras = {new FrameSource(), new FrameSource()};
    private final List<UseCase> bound = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        // Both lenses always have a camera here; CameraX throws when no camera matches the
        // selector.
        FrameSource camera = cameras[selector.getLensFacing()];
        for (UseCase useCase : group.getUseCases()) {
            for (FrameSource other : cameras) {
                if (other != camera && other.isBound(useCase)) {
                    throw new IllegalStateException("Use case is already bound to a different camera.");
                }
            }
        }
        for (UseCase useCase : group.getUseCases()) {
            camera.bind(useCase);
            if (!bound.contains(useCase)) {
                bound.add(useCase);
            }
        }
        // Only ON_DESTROY is handled; CameraX also stops the camera when the owner stops and
        // starts it on start, whereas frames flow here from bind on, whatever the lifecycle state.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(group.getUseCases().toArray(new UseCase[0]));
            }
        });
        return new Camera() {
        };
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        UseCaseGroup.Builder group = new UseCaseGroup.Builder();
        for (UseCase useCase : useCases) {
            group.addUseCase(useCase);
        }
        return bindToLifecycle(owner, selector, group.build());
    }

    public void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase == null) {
                continue;
            }
            for (FrameSource camera : cameras) {
                camera.unbind(useCase);
            }
            bound.remove(useCase);
        }
    }

    public void unbindAll() {
        unbind(bound.toArray(new UseCase[0]));
    }
}
