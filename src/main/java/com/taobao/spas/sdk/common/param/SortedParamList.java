package com.taobao.spas.sdk.common.param;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 参数列表
 */
public class SortedParamList extends ArrayList<ParamNode> {

    public SortedParamList() {
    }

    /**
     * Inserts the parameter at its place, sorted by name then value.
     */
    public boolean add(ParamNode param) {
        int index = Collections.binarySearch(this, param);
        super.add(index < 0 ? -index - 1 : index, param);
        return true;
    }

    public boolean addAll(Collection<? extends ParamNode> c) {
        for (ParamNode param : c) {
            add(param);
        }
        return !c.isEmpty();
    }

    /**
     * @return the URL-encoded name=value pairs joined by &amp;, the string SPAS signatures cover
     */
    public String toString() {
        return join(false);
    }

    /**
     * @return the raw name=value pairs joined by &amp;
     */
    public String toRawString() {
        return join(true);
    }

    private String join(boolean raw) {
        StringBuilder sb = new StringBuilder();
        for (ParamNode param : this) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(raw ? param.toRawString() : param.toString());
        }
        return sb.toString();
    }
}
