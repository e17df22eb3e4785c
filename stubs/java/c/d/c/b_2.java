// Stand-in for CameraX 1.0's CameraX initialisation (a ProcessCameraProvider lambda) under the
// mangled name CaptureFaceActivity uses: completes with the CameraX instance once it holds the
// CameraX stand-in's ProcessCameraProvider.
package c.d.c;

import androidx.camera.lifecycle.ProcessCameraProvider;

import c.d.b.d2;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

public final class b_2 implements c.e.a_2.Resolver<d2> {
    private final f_2 provider;
    private final d2 cameraX;

    public b_2(f_2 provider, d2 cameraX) {
        this.provider = provider;
        this.cameraX = cameraX;
    }

    @Override
    public Object attachCompleter(SettableFuture<d2> completer) {
        synchronized (provider.a) {
            completer.setFuture(Futures.transform(ProcessCameraProvider.getInstance(cameraX.context), cameras -> {
                cameraX.provider = cameras;
                return cameraX;
            }, MoreExecutors.directExecutor()));
        }
        return "CameraX initialize";
    }
}
