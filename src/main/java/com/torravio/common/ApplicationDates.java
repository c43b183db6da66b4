/*
 * Supplies timestamps for persistence: the current system-clock time as a Timestamp, and a fixed
 * expiry value as a shared Timestamp constant or as a new Date built from it.
 */
package com.torravio.common;

import java.sql.Timestamp;
import java.util.Date;

public final class ApplicationDates {
    public static final Timestamp DEFAULT_EXPIRY_TIMESTAMP = Timestamp.valueOf("2999-12-31 00:00:00");

    public static Timestamp getDBTimestamp() {
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getDefaultExpiryDate() {
        return new Date(DEFAULT_EXPIRY_TIMESTAMP.getTime());
    }
}
