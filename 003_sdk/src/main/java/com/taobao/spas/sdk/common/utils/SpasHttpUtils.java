/*
 * Static HTTP settings for the SDK: timeouts, HTTPS and client-auth switches, a trust certificate
 * path and an SSL socket factory. SpasHttpClient.open reads the socket factory first on HTTPS
 * connections, then both timeouts on every connection. Every member here, the constructor
 * included, throws a RuntimeException that names this class's loader. Those reads therefore end in
 * that exception, and no setter stores a value.
 */
package com.taobao.spas.sdk.common.utils;

import javax.net.ssl.SSLSocketFactory;

public class SpasHttpUtils {

    /**
     * All members are static, so no caller needs an instance; constructing one throws.
     */
    public SpasHttpUtils() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Fed to HttpURLConnection.setConnectTimeout, which takes milliseconds and treats 0 as no
     * limit.
     */
    public static int getConnTimeout() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Throws before storing, so getConnTimeout can never return a value set here.
     */
    public static void setConnTimeout(int connTimeout) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Fed to setReadTimeout on every connection SpasHttpClient opens, right after the connect
     * timeout.
     */
    public static int getReadTimeout() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Same as the connect-timeout setter: nothing is stored.
     */
    public static void setReadTimeout(int readTimeout) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * SpasHttpClient never reads this flag. Whether a request uses HTTPS follows from the URL
     * scheme, through the HttpsURLConnection check in open.
     */
    public static boolean isHttpsEnabled() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Throws, so the switch cannot be turned on or off.
     */
    public static void setHttpsEnabled(boolean httpsEnabled) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * SpasHttpClient does not read the client-auth switch.
     */
    public static boolean isClientAuthEnabled() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public static void setClientAuthEnabled(boolean clientAuthEnabled) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * SpasHttpClient does not read this path itself.
     */
    public static String getTrustCertPath() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public static void setTrustCertPath(String trustCertPath) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * SpasHttpClient.open installs this on each HttpsURLConnection before it sets the method and
     * timeouts, so an HTTPS request throws here first. Plain HTTP requests skip this call.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpUtils was loaded by ").append(SpasHttpUtils.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

}
