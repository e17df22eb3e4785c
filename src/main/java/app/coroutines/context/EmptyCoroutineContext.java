/*
 * Represents a context with no elements as one shared instance. Folding returns the initial value
 * untouched, lookups return null, and removing any key returns the same instance. Callers such as
 * the combiner recognise it by identity.
 */
package app.coroutines.context;

import java.io.Serializable;

import functions.BinaryFunction;

import util.ErrorUtil;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext instance = new EmptyCoroutineContext();

    @Override
    public <R> R fold(R initial, BinaryFunction<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        ErrorUtil.checkNotNull(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        ErrorUtil.checkNotNull(key, "key");
        return null;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        ErrorUtil.checkNotNull(key, "key");
        return this;
    }

    @Override
    public int hashCode() {
        // All empty contexts hash alike; equals is not overridden, so equality stays by identity.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
