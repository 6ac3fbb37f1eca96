package com.mivorio.dev676892.app969442;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as the app stores them: text that sorts in time order. */
public final class DateUtils {

    private DateUtils() {
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String now() {
        return format(new Date());
    }

    public static String format(Date date) {
        return format().format(date);
    }

    /** The date in the stored format, or null when the text can't be read. */
    public static Date parse(String text) {
        if (text == null)
            return null;
        try {
            return format().parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "5 minutes ago" and the like. */
    public static String formatRelative(Date then, Date now) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
