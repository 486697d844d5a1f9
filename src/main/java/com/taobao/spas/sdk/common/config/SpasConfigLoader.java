package com.taobao.spas.sdk.common.config;

import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK settings, global and per app. Values set through setProperty/setAppProperty (or loaded from
 * spas.properties by init) win over system properties; an app value falls back to the global one,
 * and a null or empty app name means global. Lookups work before init.
 */
public class SpasConfigLoader {

    private static final Map<String, String> properties = new ConcurrentHashMap<String, String>();

    private static final Map<String, Map<String, String>> appProperties = new ConcurrentHashMap<String, Map<String, String>>();

    public SpasConfigLoader() {
    }

    /**
     * Loads spas.properties from the classpath into the global values, unless spas.config.disable
     * is Y.
     */
    public static void init() {
        if ("Y".equalsIgnoreCase(getProperty(ConfigConstants.ENV_CONFIG_DISABLE))) {
            return;
        }
        InputStream in = SpasConfigLoader.class.getClassLoader().getResourceAsStream("spas.properties");
        if (in == null) {
            return;
        }
        Properties props = new Properties();
        try {
            props.load(in);
        } catch (IOException e) {
            SpasLogger.error(SpasLogCode.SPAS0105, null, "Unable to load properties from spas.properties", e);
            return;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
        for (String key : props.stringPropertyNames()) {
            properties.put(key, props.getProperty(key));
        }
    }

    public static String getProperty(String key) {
        String value = properties.get(key);
        return value != null ? value : System.getProperty(key);
    }

    /**
     * A null or missing key yields defaultValue.
     */
    public static String getProperty(String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        String value = getProperty(key);
        return value != null ? value : defaultValue;
    }

    public static String getAppProperty(String appName, String key) {
        if (key == null) {
            return null;
        }
        if (appName != null && !appName.isEmpty()) {
            Map<String, String> values = appProperties.get(appName);
            if (values != null && values.containsKey(key)) {
                return values.get(key);
            }
        }
        return getProperty(key);
    }

    public static String getAppProperty(String appName, String key, String defaultValue) {
        String value = getAppProperty(appName, key);
        return value != null ? value : defaultValue;
    }

    /**
     * A null value removes the setting.
     */
    public static void setProperty(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public static void setAppProperty(String appName, String key, String value) {
        if (appName == null || appName.isEmpty()) {
            setProperty(key, value);
            return;
        }
        Map<String, String> values = appProperties.get(appName);
        if (values == null) {
            appProperties.putIfAbsent(appName, new ConcurrentHashMap<String, String>());
            values = appProperties.get(appName);
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
