/*
 * NameMapping holding a Helper and the fixed keys "length" and "class", all set once in the
 * constructor.
 */
package app.property;

public final class KeywordProperties implements NameMapping {

    public final Helper helper;
    public final String lengthKey;
    public final String classKey;

    public KeywordProperties() {

        helper = new Helper();
        lengthKey = "length";
        classKey = "class";
    }
}
