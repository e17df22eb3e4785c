package app.coroutines.context;

/**
 * Callback that is resumed with a result and carries a context.
 */
public interface Continuation<T> {

    CoroutineContext getContext();

    /**
     * Takes Object rather than T, so no type check applies to result.
     */
    void resumeWith(Object result);
}
