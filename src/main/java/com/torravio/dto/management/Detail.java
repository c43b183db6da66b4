/*
 * Models one request or response document. The root element's attributes become an ordered header
 * map, its direct field children become named Fields, and its direct table children become Tables.
 * Processors read and change these through the finders and adders, then toXml writes the header,
 * fields, tables and optional response back out in that order. Insertion order is kept throughout,
 * so output attributes and fields follow the input order.
 */
package com.torravio.dto.management;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Detail {
    /**
     * Header values stay as text; the typed getters parse them on each call.
     */
    private final Map<String, String> header = new LinkedHashMap<>();
    /**
     * Keyed by field name, so a later field with the same name replaces the earlier value but
     * keeps the earlier position.
     */
    private final Map<String, Field> fields = new LinkedHashMap<>();
    private final List<Table> tables = new ArrayList<>();
    private GeneralResponse response;

    public Detail(XMLParser xml) {
        Element root = xml.getRoot();
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            header.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        // Only direct children are read; text nodes, comments and elements with other names are
        // skipped.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if ("field".equals(node.getNodeName())) {
                addField(readField((Element) node));
            } else if ("table".equals(node.getNodeName())) {
                addTable(new Table((Element) node));
            }
        }
    }

    static Field readField(Element field) {
        // A missing name attribute gives an empty string, and the value is all descendant text, so
        // an empty field element gives an empty string.
        return new Field(field.getAttribute("name"), field.getTextContent());
    }

    public String getSubsystem() {
        return header.get("subsystem");
    }

    public String getTransaction() {
        return header.get("transaction");
    }

    public String getVersion() {
        return header.get("version");
    }

    public String getLanguage() {
        return header.get("language");
    }

    public String getMessageId() {
        return header.get("messageId");
    }

    public Integer getCompany() {
        String company = header.get("company");
        // A company value that is not a number makes Integer.valueOf throw NumberFormatException.
        return company == null ? null : Integer.valueOf(company);
    }

    public int getSecuritylevel() {
        String level = header.get("securitylevel");
        // A missing securitylevel counts as 1.
        return level == null ? 1 : Integer.parseInt(level);
    }

    public Field findFieldByName(String name) {
        return fields.get(name);
    }

    public Table findTableByName(String name) {
        for (Table table : tables) {
            // The first table with a matching name wins, so later tables of the same name are
            // unreachable here.
            if (table.name.equals(name)) {
                return table;
            }
        }
        return null;
    }

    public void addField(Field field) {
        fields.put(field.getName(), field);
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    public void removeField(String name) {
        fields.remove(name);
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<detail");
        // Values are escaped but attribute names are written as stored.
        header.forEach((name, value) -> xml.append(' ').append(name).append("=\"").append(XMLParser.escape(value))
                .append('"'));
        xml.append('>');
        fields.values().forEach(field -> xml.append(field.toXml()));
        tables.forEach(table -> xml.append(table.toXml()));
        // The response element comes only after setResponse and always follows the tables.
        if (response != null) {
            xml.append(response.toXml());
        }
        return xml.append("</detail>").toString();
    }
}
