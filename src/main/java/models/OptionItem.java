/*
 * Id and display-name pair, both text; nothing here checks either for null.
 */
package models;

/**
 * One mandal or secretariat.
 */
public class OptionItem {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
