/*
 * Copies every row of a scroll into a Table as Records, naming column i after fields[i], then sets
 * the table's hasMorePages flag and closes the scroll.
 */
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import org.hibernate.ScrollableResults;

public class ScrollToPage {
    public ScrollToPage(ScrollableResults rs, Table table, String[] fields) {
        int size = 0;
        while (rs.next()) {
            Record record = new Record();
            for (int i = 0; i < fields.length; i++) {
                record.addField(new Field(fields[i], rs.get(i)));
            }
            table.addRecord(record);
            size++;
        }
        // Example: 2 requested and 1 row read gives "0"; 2 requested and 2 rows read, or no
        // requested count, gives "1".
        table.setHasMorePages(table.getRequestedRecords() != null && table.getRequestedRecords() > size ? "0" : "1");
        rs.close();
    }
}
