/*
 * Named value with an optional id and country, built either from a name and a value or from an int
 * id, a value and a name.
 */
package com.nh.tadu.entity;

public class LocalAccess {
    private Long id;
    private String name;
    /**
     * Typed as Object, so callers decide what kind of value is stored.
     */
    private Object value;
    private String country;

    public LocalAccess(String name,Object value) {
        this.name = name;
        this.value = value;
    }

    public String getCountry() {
        return country;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the value first, then the name; value 5 with name "x" prints as "5 : x".
        return value+" : "+name;
    }

    public LocalAccess(int id, Object value, String name) {
        // Widens the int to the Long id; the other constructor leaves id null.
        this.id = (long)id;
        this.value = value;
        this.name = name;
    }
}
