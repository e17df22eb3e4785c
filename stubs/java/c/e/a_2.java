// Stand-in for androidx.concurrent's CallbackToFutureAdapter under the mangled name
// CaptureFaceActivity uses: d(resolver) gives a future that the resolver completes through the
// completer it is handed (a Guava SettableFuture).
package c.e;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public final class a_2 {
    private a_2() {
    }

    public static <T> ListenableFuture<T> d(Resolver<T> resolver) {
        SettableFuture<T> future = SettableFuture.create();
        try {
            resolver.attachCompleter(future);
        } catch (Exception e) {
            future.setException(e);
        }
        return future;
    }

    public interface Resolver<T> {
        Object attachCompleter(SettableFuture<T> completer) throws Exception;
    }
}
