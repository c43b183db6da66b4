/*
 * Holds a named table of Records with the paging values and Criteria a request asks for. The
 * element constructor reads the page and records attributes, every record element beneath it with
 * its field elements, and every criterion element. A query step can then clear the records, add
 * result rows and set hasMorePages before toXml writes the table out. Only name, alias,
 * hasMorePages and records are written, so criteria and paging input are not echoed.
 */
package com.torravio.dto.management;

import com.torravio.common.helper.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Table {
    /**
     * Package-private so Detail can match tables by name.
     */
    final String name;
    private final String alias;
    private final List<Record> records = new ArrayList<>();
    private final List<Criterion> criteria = new ArrayList<>();
    /**
     * These defaults hold when the element lacks the attribute: page 1 and 10 records.
     */
    private int pageNumber = 1;
    private Integer requestedRecords = 10;
    private String hasMorePages;

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    Table(Element table) {
        this(table.getAttribute("name"), table.getAttribute("alias"));
        if (table.hasAttribute("page")) {
            pageNumber = Integer.parseInt(table.getAttribute("page"));
        }
        if (table.hasAttribute("records")) {
            requestedRecords = Integer.valueOf(table.getAttribute("records"));
        }
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList recordList = table.getElementsByTagName("record");
        for (int i = 0; i < recordList.getLength(); i++) {
            // Records are numbered from 0 in element order, which findRecordByNumber relies on.
            Record record = new Record(i);
            NodeList fieldList = ((Element) recordList.item(i)).getElementsByTagName("field");
            for (int j = 0; j < fieldList.getLength(); j++) {
                record.addField(Detail.readField((Element) fieldList.item(j)));
            }
            addRecord(record);
        }
        NodeList criterionList = table.getElementsByTagName("criterion");
        for (int i = 0; i < criterionList.getLength(); i++) {
            Element criterion = (Element) criterionList.item(i);
            // The value is the criterion's whole text content; a missing name attribute becomes an
            // empty string.
            criteria.add(new Criterion(criterion.getAttribute("name"), criterion.getTextContent()));
        }
    }

    public String getAlias() {
        return alias;
    }

    public int getRecordCount() {
        return records.size();
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    public Record findRecordByNumber(int number) {
        for (Record record : records) {
            // Returns the first record with that number, or null; records made with the
            // no-argument Record constructor all carry 0.
            if (record.number == number) {
                return record;
            }
        }
        return null;
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void clearRecords() {
        records.clear();
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    String toXml() {
        StringBuilder xml = new StringBuilder("<table name=\"" + XMLParser.escape(name) + "\" alias=\""
                + XMLParser.escape(alias) + "\"" + (hasMorePages == null ? "" : " hasMorePages=\"" + hasMorePages + "\"")
                + ">");
        for (Record record : records) {
            xml.append("<record>");
            // Each record becomes a record element holding its fields in list order.
            record.getFields().forEach(field -> xml.append(field.toXml()));
            xml.append("</record>");
        }
        return xml.append("</table>").toString();
    }
}
