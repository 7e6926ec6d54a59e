/*
 * Collects values in a map through chained with calls, then format scans the template once with
 * PLACEHOLDER, the same pattern StringHelper uses to list names. A later with call for the same
 * key overwrites the earlier value.
 */
package com.evnelia.icrm.ui.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills named placeholders written {name} in a template, e.g.
 * TagFormat.from("users/{id}/groups").with("id", "5").format() gives "users/5/groups".
 * Placeholders without a value are left as they are.
 */
public class TagFormat {

    /**
     * Names hold letters, digits and underscores only, so "{a-b}" is not a placeholder and stays
     * as plain text.
     */
    static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    private final String template;
    private final Map<String, String> values = new HashMap<>();

    private TagFormat(String template) {
        this.template = template;
    }

    public static TagFormat from(String template) {
        return new TagFormat(template);
    }

    public TagFormat with(String key, String value) {
        values.put(key, value);
        return this;
    }

    public String format() {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = values.get(matcher.group(1));
            // quoteReplacement keeps "$" and "\" in values literal, so "a$1" is not read as a
            // group reference. An unknown key, or a null value, puts the placeholder back
            // unchanged.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
