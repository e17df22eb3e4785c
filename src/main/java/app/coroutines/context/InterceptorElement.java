/*
 * Declares the element type that the combiner finds by its shared type key and keeps at the front
 * of combined contexts.
 */
package app.coroutines.context;

public interface InterceptorElement extends CoroutineContext.Element {
    int defaultPriority = initDefaultPriority();
    final class TypeKey implements CoroutineContext.Key<InterceptorElement> {
        public static final TypeKey instance = new TypeKey();
    }

    static int initDefaultPriority() {
        return 0;
    }
}
