package com.taobao.spas.sdk.common.config;

/**
 * All members throw, so no lookup falls back to a default: getProperty with a defaultValue throws
 * rather than returning it.
 */
public class SpasConfigLoader {

    public SpasConfigLoader() {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    /**
     * Throws, so anything that expects init to run first fails at init itself, before any lookup.
     */
    public static void init() {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    public static String getProperty(String key) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    /**
     * A null or missing key does not yield defaultValue here; the call throws before looking at
     * its arguments.
     */
    public static String getProperty(String key, String defaultValue) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    public static String getAppProperty(String appName, String key) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    /**
     * appName is never read; per-app and global lookups fail identically.
     */
    public static String getAppProperty(String appName, String key, String defaultValue) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    /**
     * Setters throw too, so no value can be stored for a later getProperty to return.
     */
    public static void setProperty(String key, String value) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }

    public static void setAppProperty(String appName, String key, String value) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasConfigLoader.class.getName(), SpasConfigLoader.class.getClassLoader()));
    }
}
