/*
 * Represents a coroutine context made of one element. The element keeps its key, folds by applying
 * the operation once to itself, and answers lookups and removals only for its own key. Adding
 * another context folds that context's elements into this one through the shared combiner.
 */
package app.coroutines.context;

import functions.BinaryFunction;

import util.ErrorUtil;

public abstract class AbstractContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key<?> key;

    public AbstractContextElement(CoroutineContext.Key<?> key) {
        ErrorUtil.checkNotNull(key, "key");
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, BinaryFunction<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        ErrorUtil.checkNotNull(operation, "operation");
        return operation.apply(initial, this);
    }

    public CoroutineContext plus(CoroutineContext context) {
        ErrorUtil.checkNotNull(context, "context");
        // Adding the empty context returns this element unchanged; otherwise the fold starts from
        // this element and feeds each element of the argument to the combiner, so the argument's
        // elements win on equal keys.
        return context == EmptyCoroutineContext.instance ? this : (CoroutineContext) context.fold(this, FoldCombiner.combiner);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return CoroutineContext.Element.ElementHelpers.getPolymorphic(this, key);
    }

    @Override
    public CoroutineContext.Key<?> getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return CoroutineContext.Element.ElementHelpers.minusKeyOf(this, key);
    }
}
