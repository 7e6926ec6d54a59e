package com.evnelia.icrm.ui.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

public class StringHelper {

    private static final AtomicInteger COUNTER = new AtomicInteger();

    /**
     * Names of the {name} placeholders in a URL template, in order of appearance.
     */
    public static List<String> getPlaceholders(String url) {
        List<String> names = new ArrayList<>();
        Matcher matcher = TagFormat.PLACEHOLDER.matcher(url);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    /**
     * The text's number, or 0 when it holds none, such as a lone "." or "-" while typing.
     */
    public static double readNumber(CharSequence text) {
        try {
            return Double.parseDouble(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A code that differs on every call: the current time to the millisecond plus a running
     * counter, e.g. "20240131154502123-7".
     */
    public static String uniqueCode() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + "-" + COUNTER.incrementAndGet();
    }
}
