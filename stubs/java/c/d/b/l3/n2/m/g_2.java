// Stand-in for CameraX 1.0's Futures under the mangled name CaptureFaceActivity uses: j =
// transformAsync, handed on to Guava's.
package c.d.b.l3.n2.m;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class g_2 {
    private g_2() {
    }

    public static <I, O> e_2<O> j(ListenableFuture<I> input, AsyncFunction<? super I, ? extends O> function, Executor executor) {
        return new e_2<>(Futures.transformAsync(input, function, executor));
    }
}
