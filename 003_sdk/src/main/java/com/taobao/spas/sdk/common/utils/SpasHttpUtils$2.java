/*
 * Hostname verifier belonging to SpasHttpUtils whose verify throws a RuntimeException naming its
 * class loader, instead of answering true or false for the hostname and session.
 */
package com.taobao.spas.sdk.common.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class SpasHttpUtils$2 implements HostnameVerifier {
    public boolean verify(String hostname, SSLSession session) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils$2 was loaded by ").append(SpasHttpUtils$2.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }
}
