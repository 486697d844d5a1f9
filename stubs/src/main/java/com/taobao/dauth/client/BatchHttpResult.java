/*
 * Stand-in for the config client's BatchHttpResult, written for the SPAS SDK build: the answer of
 * a batch read.
 */
package com.taobao.dauth.client;

import java.util.List;

public class BatchHttpResult<T> {

    private final boolean success;

    private final List<T> result;

    public BatchHttpResult(boolean success, List<T> result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<T> getResult() {
        return result;
    }
}
