/*
 * Pairs a display key with any tag object; toString returns a debug form that includes both
 * fields, not just the key.
 */
package com.evnelia.icrm.ui.business;

public class StringWithTag {
        public String key;
        public Object tag;

        public StringWithTag(String key, Object tag) {
            this.key = key;
            this.tag = tag;
        }

        public String getKey() {
            return (key);
        }
        public Object getTag() {
            return (tag);
        }

        @Override
        public String toString() {
            return "StringWithTag{" +
                    "key='" + key + '\'' +
                    ", tag=" + tag +
                    '}';
        }
    }
