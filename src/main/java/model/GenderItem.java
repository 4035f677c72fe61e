/*
 * Wraps a single name string with a getter and a setter.
 */
package model;

public class GenderItem {

    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
