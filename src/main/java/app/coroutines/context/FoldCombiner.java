/*
 * Serves as the step function when one context is folded into another. Each step drops any element
 * with the same key from the accumulator, so later elements replace earlier ones. It then rebuilds
 * the result with the new element ahead of the rest, except that an interceptor element is moved
 * to the very front.
 */
package app.coroutines.context;

import functions.BinaryFunction;

import util.ErrorUtil;
import util.FunctionBase;

// Adds an element to an accumulated context, keeping the interceptor element in front.
public final class FoldCombiner extends FunctionBase implements BinaryFunction {
    public static final FoldCombiner combiner = new FoldCombiner();

    @Override
    public final Object apply(Object accumulator, Object next) {
        CoroutineContext acc = (CoroutineContext) accumulator;
        CoroutineContext.Element element = (CoroutineContext.Element) next;
        ErrorUtil.checkNotNull(acc, "acc");
        ErrorUtil.checkNotNull(element, "element");

        // If removing the key leaves nothing, the element alone is the result and no combined node
        // is built.
        CoroutineContext left = acc.minusKey(element.getKey());
        if (left == EmptyCoroutineContext.instance) return element;
        int priority = InterceptorElement.defaultPriority;
        InterceptorElement interceptor = (InterceptorElement) left.get(InterceptorElement.TypeKey.instance);
        if (interceptor == null) return new CombinedContext(element, left);
        CoroutineContext result = left.minusKey(InterceptorElement.TypeKey.instance);
        return result == EmptyCoroutineContext.instance ?
                new CombinedContext(interceptor, element) :
                new CombinedContext(interceptor, new CombinedContext(element, result));
    }

    public FoldCombiner() {
        super(2);
    }
}
