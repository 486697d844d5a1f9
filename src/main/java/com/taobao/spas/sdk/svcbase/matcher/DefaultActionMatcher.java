/*
 * Decides whether permission strings grant an action: an exact entry grants it, and a bare "*"
 * grants every action except one whose "-"-prefixed name is also present.
 */
package com.taobao.spas.sdk.svcbase.matcher;

import com.taobao.spas.sdk.common.service.ActionMatcher;

import java.util.Collection;

/**
 * 默认的Action匹配器
 * 
 */
public class DefaultActionMatcher implements ActionMatcher {

    /* (non-Javadoc)
     * @see com.taobao.spas.sdk.common.service.ActionMatcher#match(java.util.Collection, java.lang.String)
     */
    @Override
    public boolean match(Collection<String> perms, String action) {
        if (perms == null || perms.isEmpty() || action == null || action.isEmpty()) {
            return false;
        }

        // E.g. {"*", "-delete"} grants "read" but refuses "delete".
        if (!perms.contains(action) && !(perms.contains("*") && !perms.contains("-" + action))) {
            return false;
        }
        return true;
    }

}
