/*
 * Matches a resource name against a rule name in which each '*' stands for any run of characters,
 * and compiles the regex once in the constructor. Equality and hash use the text alone.
 */
package com.taobao.spas.sdk.svcbase.auth.entity;

import java.util.regex.Pattern;

/**
 * A resource name in which '*' matches any run of characters; a name without '*' matches only
 * itself. Equal when the texts are equal.
 */
public class ResourcePattern {

    private final String text;

    private final Pattern regex;

    public ResourcePattern(String text) {
        this.text = text;
        if (isPattern()) {
            StringBuilder sb = new StringBuilder();
            // Splitting with -1 keeps empty parts, so "a*" gives \Qa\E.*\Q\E. Each part is quoted,
            // so '.' or '?' in a name match only themselves.
            for (String part : text.split("\\*", -1)) {
                if (sb.length() > 0) {
                    sb.append(".*");
                }
                sb.append(Pattern.quote(part));
            }
            // DOTALL lets '*' also span line breaks.
            this.regex = Pattern.compile(sb.toString(), Pattern.DOTALL);
        } else {
            this.regex = null;
        }
    }

    public boolean isPattern() {
        return text != null && text.indexOf('*') >= 0;
    }

    public boolean match(String resource) {
        if (resource == null || text == null) {
            return false;
        }
        // matches() needs the whole resource to fit the pattern: "a*b" matches "axb" but not
        // "axbc".
        return regex == null ? text.equals(resource) : regex.matcher(resource).matches();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourcePattern && (text == null ? ((ResourcePattern) o).text == null
                : text.equals(((ResourcePattern) o).text));
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }

    @Override
    public String toString() {
        return text;
    }
}
