/*
 * Pairs a name with any value object, gives the value as text through toString, and writes itself
 * as a field element with name and text escaped; a null value is written as empty element text.
 */
package com.torravio.dto.management;

import com.torravio.common.helper.XMLParser;

public class Field {
    private final String name;
    private final Object value;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Field(String alias, String name, Object value) {
        this(name, value);
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    String toXml() {
        return "<field name=\"" + XMLParser.escape(name) + "\">" + XMLParser.escape(value == null ? "" : getStringValue())
                + "</field>";
    }
}
