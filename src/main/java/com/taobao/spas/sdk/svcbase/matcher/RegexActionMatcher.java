/*
 * Decides whether an action is granted by permission strings that may contain * wildcards, where a
 * leading - turns an entry into a deny. Exact entries are checked first, then each wildcard entry
 * is compiled once into a cached regex and tested against the whole action. A single matching
 * wildcard deny outweighs any number of wildcard grants.
 */
package com.taobao.spas.sdk.svcbase.matcher;

import com.taobao.spas.sdk.common.service.ActionMatcher;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持正则表达式的Action匹配器, 支持Action字符串种包含*通配符
 * 并且支持"-" + action这样组成的取反！
 * 
 */
public class RegexActionMatcher implements ActionMatcher {
    /**
     * Keyed by the entry without its leading -, and shared by all concurrent calls on this
     * instance.
     */
    ConcurrentHashMap<String /*pattern*/, Pattern> patternCache = new ConcurrentHashMap<String, Pattern>();

    /* (non-Javadoc)
     * @see com.taobao.spas.sdk.common.service.ActionMatcher#match(java.util.Collection, java.lang.String)
     */
    @Override
    public boolean match(Collection<String> perms, String action) {
        if (perms == null || perms.isEmpty() || action == null || action.isEmpty()) {
            return false;
        }

        if (perms.contains(action)) {
            return true;
        }

        // An exact deny beats any wildcard grant, while an exact grant has already returned true
        // above, so {"a", "-a"} grants "a".
        if (perms.contains("-" + action)) {
            return false;
        }

        boolean permitted = false;
        boolean denied = false;

        for (String perm : perms) {
            if (perm == null || perm.isEmpty()) {
                continue;
            } else if (perm.equals("*")) {
                permitted = true;
            } else if (perm.contains("*")) {
                boolean negative = perm.startsWith("-");
                // E.g. "-user*" loses its sign and compiles "user(.*)", so the action "userEdit"
                // sets denied.
                Pattern pattern = this.getPattern(negative ? perm.substring("-".length()) : perm);
                if (pattern != null) {
                    Matcher m = pattern.matcher(action);
                    if (m.matches()) {
                        if (negative) {
                            denied = true;
                        } else {
                            permitted = true;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }

        return permitted && !denied;
    }

    /**
     * 生成一个模式对象
     */
    private Pattern getPattern(String perm) {
        Pattern compiled = this.patternCache.get(perm);
        if (compiled == null) {
            String pattern = perm.replace("*", "(.*)");
            compiled = Pattern.compile(pattern);
            // putIfAbsent keeps whichever pattern was stored first, so racing callers end up
            // sharing one instance per key.
            Pattern old = this.patternCache.putIfAbsent(perm, compiled);
            if (old != null) {
                compiled = old;
            }
        }
        return compiled;
    }

}
