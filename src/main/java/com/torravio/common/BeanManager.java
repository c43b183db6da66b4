/*
 * Converts between JDBC large objects and plain Java values, reading a whole Clob into a String
 * and wrapping a String or byte array in an in-memory serial Clob or Blob.
 */
package com.torravio.common;

import java.sql.Clob;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

public final class BeanManager {
    public static String readClob(Clob clob) throws SQLException {
        return clob.getSubString(1, (int) clob.length());
    }

    public static Object convertObject(Object value, Class<?> type) throws SQLException {
        // Any type other than Clob.class takes the Blob branch, so value must then be a byte
        // array.
        return type == Clob.class ? new SerialClob(((String) value).toCharArray()) : new SerialBlob((byte[]) value);
    }
}
