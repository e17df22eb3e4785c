// Stand-in for CameraX 1.0's wrapper of a plain function as an asynchronous one (used by
// Futures.transform) under the mangled name CaptureFaceActivity uses.
package c.d.b.l3.n2.m;

import androidx.arch.core.util.Function;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class f_2<I, O> implements AsyncFunction<I, O> {
    private final Function<I, O> function;

    public f_2(Function<I, O> function) {
        this.function = function;
    }

    @Override
    public ListenableFuture<O> apply(I input) {
        return Futures.immediateFuture(function.apply(input));
    }
}
