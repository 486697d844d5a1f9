/*
 * Contract for testing a value against a collection of patterns.
 */
package com.taobao.spas.sdk.common.service;

import java.util.Collection;

public interface ActionMatcher {

    public boolean match(Collection<String> patterns, String value);
}
