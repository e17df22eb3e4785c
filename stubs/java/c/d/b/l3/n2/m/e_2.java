// Stand-in for CameraX 1.0's FutureChain under the mangled name CaptureFaceActivity uses: a
// ListenableFuture (Guava's) with g = addListener.
package c.d.b.l3.n2.m;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class e_2<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {
    public e_2(ListenableFuture<V> delegate) {
        super(delegate);
    }

    public void g(Runnable listener, Executor executor) {
        addListener(listener, executor);
    }
}
