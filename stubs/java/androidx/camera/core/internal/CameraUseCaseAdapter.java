// Stand-in for CameraX 1.0's CameraUseCaseAdapter (androidx.camera:camera-core, not served) with
// the mangled members CaptureFaceActivity uses: q() = getUseCases, s() = removeUseCases. The use
// cases are bound to and unbound from the CameraX stand-in's ProcessCameraProvider.
package androidx.camera.core.internal;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import c.d.b.h3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CameraUseCaseAdapter {
    private final ProcessCameraProvider provider;
    private final LifecycleOwner owner;
    private final CameraSelector selector;
    private final List<h3> useCases = new ArrayList<>();

    public CameraUseCaseAdapter(ProcessCameraProvider provider, LifecycleOwner owner, CameraSelector selector) {
        this.provider = provider;
        this.owner = owner;
        this.selector = selector;
    }

    public void addUseCases(UseCaseGroup group) {
        provider.bindToLifecycle(owner, selector, group);
        for (UseCase useCase : group.getUseCases()) {
            if (!useCases.contains(useCase)) {
                useCases.add(useCase);
            }
        }
    }

    public List<h3> q() {
        return new ArrayList<>(useCases);
    }

    public void s(Collection<h3> removed) {
        provider.unbind(removed.toArray(new UseCase[0]));
        useCases.removeAll(removed);
    }
}
