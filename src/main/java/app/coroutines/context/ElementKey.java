package app.coroutines.context;

import functions.UnaryFunction;

import util.ErrorUtil;

/**
 * Key that remembers the topmost base key and casts elements with {@code safeCast}.
 *
 * @param <B> base element type.
 * @param <E> element type of this key.
 */
public abstract class ElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    // Type conversion function.
    public final UnaryFunction<CoroutineContext.Element, E> safeCast;
    public final CoroutineContext.Key<?> topmostKey;

    @SuppressWarnings("unchecked")
    public ElementKey(CoroutineContext.Key<B> baseKey,
                      UnaryFunction<? super CoroutineContext.Element, ? extends E> safeCast) {
        ErrorUtil.checkNotNull(baseKey, "baseKey");
        ErrorUtil.checkNotNull(safeCast, "safeCast");

        // The double cast only changes the generic type. safeCast is stored as the same object.
        this.safeCast = (UnaryFunction<CoroutineContext.Element, E>) (UnaryFunction) safeCast;

        // A chain of ElementKeys collapses to its first key that is not an ElementKey, so every
        // subkey in the chain shares one topmost key.
        topmostKey = baseKey instanceof ElementKey ? (CoroutineContext.Key<B>) ((ElementKey<B, E>) baseKey).topmostKey : baseKey;
    }

    /**
     * Applies {@code safeCast} to the element.
     */
    public final E tryCast(CoroutineContext.Element element) {
        ErrorUtil.checkNotNull(element, "element");

        return safeCast.invoke(element);
    }
}
