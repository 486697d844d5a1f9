/*
 * Tests SpasConfigLoader's lookup order, its file loading, and the SDK log file. Values set
 * through setProperty override system properties, and app values fall back to global ones. Setting
 * null removes a value. init reads a spas.properties at the classpath root unless
 * spas.config.disable is Y. The log test writes an error carrying a random marker and then finds
 * that line in spas_sdk.log under the user's home.
 */
package com.taobao.spas.sdk.common;

import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsAndLogTest {

    @Test
    public void setValuesWinAndAppValuesFallBackToGlobal() {
        System.setProperty("spas.test.key", "system");
        // Nothing has been set through the loader yet, so the system property is returned.
        assertEquals("system", SpasConfigLoader.getProperty("spas.test.key"));
        SpasConfigLoader.setProperty("spas.test.key", "global");
        assertEquals("global", SpasConfigLoader.getAppProperty("app1", "spas.test.key"));
        SpasConfigLoader.setAppProperty("app1", "spas.test.key", "app");
        assertEquals("app", SpasConfigLoader.getAppProperty("app1", "spas.test.key"));
        // An empty app name reads the global value, not app1's.
        assertEquals("global", SpasConfigLoader.getAppProperty("", "spas.test.key"));
        assertEquals("dflt", SpasConfigLoader.getAppProperty("app1", "spas.test.none", "dflt"));
        // Null clears the set value; once the system property is also cleared, nothing is left and
        // the lookup gives null.
        SpasConfigLoader.setProperty("spas.test.key", null);
        System.clearProperty("spas.test.key");
        assertNull(SpasConfigLoader.getProperty("spas.test.key"));
    }

    @Test
    public void initLoadsSpasPropertiesUnlessDisabled() throws Exception {
        // Writes spas.properties into the classpath root that the loader's class loader reports
        // for the empty resource name; the finally block deletes it.
        File file = new File(SpasConfigLoader.class.getClassLoader().getResource("").toURI().resolve("spas.properties"));
        Files.write(file.toPath(), "spas.test.file=fromfile\n".getBytes(StandardCharsets.UTF_8));
        try {
            SpasConfigLoader.setProperty("spas.config.disable", "Y");
            SpasConfigLoader.init();
            assertNull(SpasConfigLoader.getProperty("spas.test.file"));
            // init runs a second time after the flag is cleared and now loads the file, so init
            // may be called more than once.
            SpasConfigLoader.setProperty("spas.config.disable", null);
            SpasConfigLoader.init();
            assertEquals("fromfile", SpasConfigLoader.getProperty("spas.test.file"));
        } finally {
            file.delete();
            SpasConfigLoader.setProperty("spas.test.file", null);
        }
    }

    @Test
    public void logLineWithCodeLandsInSpasSdkLog() throws Exception {
        String marker = UUID.randomUUID().toString();
        SpasLogger.error(SpasLogCode.SPAS0105, "myApp", marker, new IllegalStateException("boom"));
        File log = new File(System.getProperty("user.home"), "logs/spas/spas_sdk.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        int at = text.indexOf(marker);
        assertTrue(at > 0);
        // Cuts out the whole line holding the marker, from just after the preceding newline to the
        // next one.
        String line = text.substring(text.lastIndexOf('\n', at) + 1, text.indexOf('\n', at));
        assertTrue(line, line.contains("SPAS0105") && line.contains("[myApp]") && line.contains("SEVERE"));
        // The stack trace text must follow the marker in the file.
        assertTrue(text.substring(at).contains("java.lang.IllegalStateException: boom"));
    }
}
