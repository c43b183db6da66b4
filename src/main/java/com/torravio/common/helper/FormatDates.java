/*
 * Hands out one shared instance whose getTimeCountFormat builds a new hours:minutes:seconds.millis
 * formatter pinned to UTC, so a millisecond count formatted with it reads as elapsed time with no
 * zone offset.
 */
package com.torravio.common.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class FormatDates {
    private static final FormatDates INSTANCE = new FormatDates();

    public static FormatDates getInstance() {
        return INSTANCE;
    }

    public DateFormat getTimeCountFormat() {
        DateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
