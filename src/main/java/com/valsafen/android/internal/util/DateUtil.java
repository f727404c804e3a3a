/*
 * Converts the dates exchanged with the JavaScript player in both directions. getDate reads a
 * payload's "date" as epoch milliseconds or ISO text and falls back to the current time.
 * parseDate(String) parses the ISO text by hand into UTC milliseconds, parse reads a script's
 * numeric result, and format writes a Date back as a JavaScript expression.
 */
package com.valsafen.android.internal.util;

import org.json.JSONObject;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as the JavaScript player passes them: ISO 8601 text (e.g. an event's date or an
 * EXT-X-DATERANGE START-DATE) or milliseconds since the epoch.
 */
public class DateUtil {

    /**
     * yyyy-MM-ddTHH:mm:ss, optional fraction, then Z, +hh:mm, +hhmm or nothing (UTC).
     */
    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

    /**
     * @return the event date of a payload: its "date" member, as ISO text or epoch milliseconds;
     * the current time when it has none or it can't be read.
     */
    public static Date getDate(JSONObject json) {
        Object date = json.opt("date");
        // longValue truncates a fractional number to whole milliseconds.
        if (date instanceof Number) {
            return new Date(((Number) date).longValue());
        }
        if (date instanceof String) {
            try {
                return parseDate((String) date);
            } catch (ParseException e) {
                // an unreadable date is taken as now
            }
        }
        // Reached when "date" is missing, has another type, or is text that fails to parse.
        return new Date();
    }

    /**
     * Same as {@link #getDate(JSONObject)}.
     */
    public static Date parseDate(JSONObject json) {
        return getDate(json);
    }

    /**
     * Parses ISO 8601 date-time text, e.g. "2024-05-01T10:00:00.500Z" or "2024-05-01T12:00:00+02:00".
     *
     * @throws ParseException when the text is not such a date.
     */
    public static Date parseDate(String date) throws ParseException {
        Matcher m = date != null ? ISO_8601.matcher(date) : null;
        if (m == null || !m.matches()) {
            throw new ParseException("Not an ISO 8601 date: " + date, 0);
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() drops the current time that getInstance filled in, so fields not set below, such
        // as the milliseconds, are 0.
        calendar.clear();
        // Calendar months start at 0, hence the -1: month 05 becomes 4.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
        long millis = calendar.getTimeInMillis();
        if (m.group(7) != null) {
            // The digits are read as a decimal fraction of a second: ".5" gives 500 ms, and
            // ".123456" gives 123.456, rounded to 123.
            millis += Math.round(Double.parseDouble("0." + m.group(7)) * 1000);
        }
        String zone = m.group(8);
        if (zone != null && !zone.equals("Z")) {
            String digits = zone.replace(":", "");
            // Removing the colon makes "+02:00" and "+0200" both "+0200", which gives 2 * 60 + 0 =
            // 120 minutes.
            int offsetMinutes = Integer.parseInt(digits.substring(1, 3)) * 60 + Integer.parseInt(digits.substring(3, 5));
            // Subtracting the offset turns local time into UTC, so 12:00:00+02:00 becomes 10:00:00
            // UTC; a minus sign flips the direction and adds the offset.
            millis -= (zone.charAt(0) == '-' ? -1 : 1) * offsetMinutes * 60000L;
        }
        return new Date(millis);
    }

    /**
     * @return the date of a script's result in epoch milliseconds, or null when it is no number
     * (e.g. "null").
     */
    public static Date parse(String millis) {
        try {
            // Parsing as a double also accepts fractional or exponent forms, and the cast
            // truncates, so "1500.9" gives 1500 ms.
            return new Date((long) Double.parseDouble(millis));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * @return a JavaScript expression for the date ("new Date(ms)"), or "null".
     */
    public static String format(Date date) {
        // A Date at 1500 ms gives "new Date(1500)".
        return date != null ? "new Date(" + date.getTime() + ")" : "null";
    }
}
