/*
 * Holds one named filter value taken from a table's criterion element; the package-private
 * constructor leaves creation to classes in this package.
 */
package com.torravio.dto.management;

public class Criterion {
    private final String name;
    private final String value;

    Criterion(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
