/*
 * Holds one name/value request parameter, ordered by name and then value with nulls first. It
 * renders as name=value, either URL-encoded in UTF-8 or raw, with null shown as empty text.
 */
package com.taobao.spas.sdk.common.param;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 基本参数定义
 */
public class ParamNode implements Comparable<ParamNode> {

    private String name;

    private String value;

    public ParamNode(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Orders by name, then by value; null sorts first.
     */
    public int compareTo(ParamNode other) {
        int c = compare(name, other.name);
        // Value breaks ties only between equal names, e.g. (a,2) sorts after (a,1) but before
        // (b,0).
        return c != 0 ? c : compare(value, other.value);
    }

    private static int compare(String a, String b) {
        if (a == null) {
            // Example: compare(null, "a") is -1 and compare("a", null) is 1, so a null name sorts
            // before every named node.
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    /**
     * @return name=value with both URL-encoded in UTF-8
     */
    public String toString() {
        return encode(name) + "=" + encode(value);
    }

    /**
     * @return name=value as they are
     */
    public String toRawString() {
        // Nothing is encoded here: name "a b" gives "a b=" while toString gives "a+b=".
        return (name == null ? "" : name) + "=" + (value == null ? "" : value);
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            // Rethrowing unchecked spares encode a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
