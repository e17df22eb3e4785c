package app.stub;

import app.coroutines.context.CoroutineContext;
import errors.ErrorUtil;

/**
 * Subclasses inherit a final getContext that always throws.
 */
public abstract class UnsupportedDetector extends BaseDetector {
    @Override
    public final CoroutineContext getContext() {
        // No context is held here, so this never returns.
        ErrorUtil.checkNotNull(null);
        throw null;
    }
}
