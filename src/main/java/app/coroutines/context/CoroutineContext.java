package app.coroutines.context;

import functions.BinaryFunction;

import util.ErrorUtil;

public interface CoroutineContext {
    /**
     * Folds the elements of this context into an accumulator, starting with {@code initial}.
     */
    <R> R fold(R initial, BinaryFunction<? super R, ? super Element, ? extends R> operation);

    // Returns the element for the given key, or null.
    <E extends Element> E get(Key<E> key);

    // Returns this context without the element of the given key.
    CoroutineContext minusKey(Key<?> key);

    interface Key<E extends Element> {}
    interface Element extends CoroutineContext {
        @Override
        <E extends Element> E get(Key<E> key);

        /**
         * A key of this coroutine context element.
         */
        Key<?> getKey();

        /**
         * Shared logic for single elements: an element matches only its own key.
         */
        final class ElementHelpers {
            public static <E extends Element> E getPolymorphic(Element self,
                                                               Key<E> key) {
                ErrorUtil.checkNotNull(key, "key");

                // Only an element whose key equals the requested key matches.
                if (!ErrorUtil.areEqual(self.getKey(), key)) {
                    // A different key yields null rather than an error.
                    return null;
                }

                // This unchecked cast holds only while each key is paired with its own element
                // type.
                return (E) self;
            }

            public static CoroutineContext minusKeyOf(Element self,
                                                      Key<?> key) {
                ErrorUtil.checkNotNull(key, "key");

                // Removing its own key leaves the empty context. Any other key leaves the element
                // as it is.
                return ErrorUtil.areEqual(self.getKey(), key) ? EmptyCoroutineContext.instance: self;
            }
        }
    }
}
