/*
 * Trust manager belonging to SpasHttpUtils. Each of its three methods throws a RuntimeException
 * naming the class loader that loaded it, so it never reaches a trust decision and never returns
 * issuers.
 */
package com.taobao.spas.sdk.common.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class SpasHttpUtils$1 implements X509TrustManager {
    /**
     * Throws before chain or authType is looked at, so no client certificate is ever judged here.
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils$1 was loaded by ").append(SpasHttpUtils$1.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Server chains are not judged either. The RuntimeException is unchecked, so it passes outside
     * the declared CertificateException.
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils$1 was loaded by ").append(SpasHttpUtils$1.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Neither an array nor null comes back from here.
     */
    public X509Certificate[] getAcceptedIssuers() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils$1 was loaded by ").append(SpasHttpUtils$1.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }
}
