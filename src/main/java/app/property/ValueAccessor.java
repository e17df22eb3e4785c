/*
 * Contract to get and set a value and report its type, length and reference status.
 */
package app.property;

public interface ValueAccessor {
    Class getType();
    Object getValue();
    void setValue(Object value);
    int getLength();
    boolean isReference();
}
