/*
 * Checks both action matchers against granted-action lists in which a leading minus excludes and
 * "*" or a pattern covers many actions.
 */
package com.taobao.spas.sdk.svcbase.matcher;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActionMatcherTest {

    @Test
    public void defaultMatcherHonoursAllAndExclusions() {
        DefaultActionMatcher matcher = new DefaultActionMatcher();
        assertTrue(matcher.match(Arrays.asList("read"), "read"));
        assertTrue(matcher.match(Arrays.asList("*", "-delete"), "read"));
        assertFalse(matcher.match(Arrays.asList("*", "-delete"), "delete"));
        // An empty action matches nothing.
        assertFalse(matcher.match(Arrays.asList("read"), ""));
    }

    @Test
    public void regexMatcherHonoursWildcardsAndNegativeWildcards() {
        RegexActionMatcher matcher = new RegexActionMatcher();
        assertTrue(matcher.match(Arrays.asList("user.*"), "user.get"));
        assertFalse(matcher.match(Arrays.asList("user.*", "-user.del*"), "user.delete"));
        // With the negative wildcard first and the exact action after it, a match is still
        // expected.
        assertTrue(matcher.match(Arrays.asList("-user.del*", "user.delete"), "user.delete"));
        assertFalse(matcher.match(Arrays.asList("*", "-user.get"), "user.get"));
        assertFalse(matcher.match(Arrays.asList("order.*"), "user.get"));
    }
}
