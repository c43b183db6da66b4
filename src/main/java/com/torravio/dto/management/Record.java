/*
 * Keeps the ordered fields of one table row plus the row number Table searches by; the no-argument
 * constructor leaves the number at 0.
 */
package com.torravio.dto.management;

import java.util.ArrayList;
import java.util.List;

public class Record {
    private final List<Field> fields = new ArrayList<>();
    int number;

    public Record() {
    }

    public Record(int number) {
        this.number = number;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public List<Field> getFields() {
        // Returns the live list, so changes through it alter the record.
        return fields;
    }
}
