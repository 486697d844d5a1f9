/*
 * Holds process-wide HTTP client settings: connect and read timeouts, whether HTTPS is on, whether
 * server certificates are checked against a configured file, and that file's path. They are loaded
 * from SpasConfigLoader when the class initialises and can be changed through static setters.
 * getSSLSocketFactory builds a TLS socket factory on its first call. When client authentication is
 * enabled and the certificate file yields certificates, the factory trusts those; otherwise it
 * uses the JDK defaults. Setters called after that first build no longer change the factory. The
 * first build also swaps the global HttpsURLConnection hostname verifier. isIPv4 tests for
 * dotted-quad addresses and caches its answers per host name.
 */
package com.taobao.spas.sdk.common.utils;

import com.taobao.spas.sdk.common.config.ConfigConstants;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SpasHttpUtils {
    /**
     * 3 * 1000 = 3000 and 10 * 1000 = 10000 are used only when the matching config property is
     * absent.
     */
    private static int CONN_TIMEOUT_DEFAULT = 3 * 1000;
    private static int READ_TIMEOUT_DEFAULT = 10 * 1000;
    private static volatile int connTimeout = CONN_TIMEOUT_DEFAULT;
    private static volatile int readTimeout = READ_TIMEOUT_DEFAULT;
    private static volatile boolean httpsEnabled = false;
    private static volatile boolean clientAuthEnabled = false;
    private static volatile String trustCertPath;
    private static SSLSocketFactory sslSocketFactory;
    private static HostnameVerifier defaultHostnameVerifier;
    /**
     * Becomes true only after a successful build and is checked again inside the lock, so callers
     * arriving after the first build skip the lock.
     */
    private static Boolean httpsInited = false;
    /**
     * Caches isIPv4 answers by host name; nothing removes entries, so it grows with each distinct
     * name checked.
     */
    private static ConcurrentHashMap<String, Boolean> hosts = new ConcurrentHashMap<String, Boolean>();

    static {
        // A non-numeric property value makes Integer.valueOf throw, which fails class
        // initialisation.
        connTimeout = Integer.valueOf(SpasConfigLoader.getProperty(ConfigConstants.ENV_HTTP_CONN_TIMEOUT, String
            .valueOf(CONN_TIMEOUT_DEFAULT)));
        readTimeout = Integer.valueOf(SpasConfigLoader.getProperty(ConfigConstants.ENV_HTTP_READ_TIMEOUT, String
            .valueOf(READ_TIMEOUT_DEFAULT)));

        // tls.enable is read only when spas.https.enable is absent. So spas.https.enable=false
        // wins over tls.enable=true.
        String value = SpasConfigLoader.getProperty("spas.https.enable");
        if (value == null) {
            value = SpasConfigLoader.getProperty("tls.enable");
        }
        // Only Y or true, in any case, turns HTTPS on; a value such as "yes" leaves it off.
        httpsEnabled = "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
        // Unlike the HTTPS flag, this one accepts only "true" and not "Y".
        clientAuthEnabled = "true".equalsIgnoreCase(SpasConfigLoader.getProperty("tls.client.authServer"));
        trustCertPath = SpasConfigLoader.getProperty("tls.client.trustCertPath");
    }

    private static void checkInitHttps() {
        if (httpsInited) {
            return;
        }
        synchronized (httpsInited) {
            if (httpsInited) {
                return;
            }
            try {
                // With server authentication, trust the configured certificates; otherwise, or
                // when none are configured, the JDK's default trust store
                TrustManager[] managers = null;
                if (clientAuthEnabled) {
                    Collection<X509Certificate> certs = null;
                    if (trustCertPath != null) {
                        File f = new File(trustCertPath);
                        // A missing, non-regular or empty file leaves certs null, so the default
                        // trust store applies.
                        if (f.exists() && f.isFile() && f.length() > 0) {
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            InputStream caInput = new FileInputStream(trustCertPath);
                            try {
                                // A file that does not parse as certificates raises
                                // CertificateException, which is swallowed. That leaves certs null
                                // and the JDK defaults in force.
                                certs = (Collection<X509Certificate>) cf.generateCertificates(caInput);
                            } catch (CertificateException e) {
                            } finally {
                                caInput.close();
                            }
                        }
                    }
                    if (certs != null && !certs.isEmpty()) {
                        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                            .getDefaultAlgorithm());
                        KeyStore keyStore = KeyStore.getInstance("JKS");
                        // load(null, null) initialises an empty in-memory key store, which must
                        // happen before entries can be set.
                        keyStore.load(null, null);
                        int i = 0;
                        for (X509Certificate c : certs) {
                            // Each certificate gets its own alias, provided-cert-0,
                            // provided-cert-1 and so on, so later certificates don't overwrite
                            // earlier ones.
                            String caAlias = "provided-cert-" + (i++);
                            keyStore.setCertificateEntry(caAlias, c);
                        }
                        tmf.init(keyStore);
                        managers = tmf.getTrustManagers();
                    }
                }
                SSLContext sc = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is presented; null trust managers
                // fall back to the JDK defaults.
                sc.init(null, managers, new SecureRandom());
                sslSocketFactory = sc.getSocketFactory();
                // The current default verifier is captured before being replaced. The wrapper
                // delegates to it, and the new default applies to every HttpsURLConnection in the
                // JVM.
                defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return defaultHostnameVerifier.verify(hostname, session);
                    }
                });
            } catch (Exception e) {
                // Any setup failure, such as an unreadable file or a missing algorithm, surfaces
                // as an unchecked exception. httpsInited stays false, so the next call tries
                // again.
                throw new RuntimeException(e);
            }
            httpsInited = true;
        }
    }

    public static int getConnTimeout() {
        return connTimeout;
    }

    /**
     * Setters change the shared value for all callers; the fields are volatile so other threads
     * see the new value.
     */
    public static void setConnTimeout(int connTimeout) {
        SpasHttpUtils.connTimeout = connTimeout;
    }

    public static int getReadTimeout() {
        return readTimeout;
    }

    public static void setReadTimeout(int readTimeout) {
        SpasHttpUtils.readTimeout = readTimeout;
    }

    public static boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public static void setHttpsEnabled(boolean httpsEnabled) {
        SpasHttpUtils.httpsEnabled = httpsEnabled;
    }

    public static boolean isClientAuthEnabled() {
        return clientAuthEnabled;
    }

    /**
     * Affects the socket factory only if called before the first getSSLSocketFactory call.
     */
    public static void setClientAuthEnabled(boolean clientAuthEnabled) {
        SpasHttpUtils.clientAuthEnabled = clientAuthEnabled;
    }

    public static String getTrustCertPath() {
        return trustCertPath;
    }

    public static void setTrustCertPath(String trustCertPath) {
        SpasHttpUtils.trustCertPath = trustCertPath;
    }

    /**
     * Builds the factory on first use and may throw RuntimeException if that build fails.
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        checkInitHttps();
        return sslSocketFactory;
    }

    private static boolean isIPv4(String hostname) {
        if (hostname == null || hostname.isEmpty()) {
            return false;
        }
        Boolean isIp = hosts.get(hostname);
        if (isIp != null) {
            return isIp;
        }
        try {
            String[] arr = hostname.split("\\.");
            if (arr.length != 4) {
                isIp = false;
            } else {
                for (String a : arr) {
                    // Non-numeric parts become Integer.MAX_VALUE so the range check rejects them;
                    // "-1" parses to a negative number and is rejected too.
                    int ip = Integer.MAX_VALUE;
                    try {
                        ip = Integer.parseInt(a);
                    } catch (NumberFormatException nfe) {
                        ip = Integer.MAX_VALUE;
                    }
                    if (ip < 0 || ip > 255) {
                        isIp = false;
                        // Returning here still runs the finally block, which caches the false just
                        // assigned.
                        return false;
                    }
                }
                isIp = true;
                return true;
            }
            return false;
        } finally {
            // Runs on every exit path; putIfAbsent keeps an answer another thread stored first.
            hosts.putIfAbsent(hostname, isIp);
        }
    }
}
