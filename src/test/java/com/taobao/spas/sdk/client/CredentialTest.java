/*
 * Tests where client credentials come from and how they are refreshed. Sources are a file named by
 * the spas.identity property, a spas.properties on the classpath, and a per-application key file.
 * Key files are temp files deleted at exit. Each test draws a fresh random app name so it never
 * reuses a credential instance cached by an earlier test. The @After hook clears spas.identity so
 * it does not leak into the next test. The classpath case runs main in a separate JVM, so the
 * lookup starts from a fresh classpath and fresh static state.
 */
package com.taobao.spas.sdk.client;

import com.taobao.spas.sdk.client.identity.CredentialService;
import com.taobao.spas.sdk.client.identity.Credentials;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CredentialTest {

    private File keyFile(String content) throws Exception {
        File file = File.createTempFile("spas_key", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String unique() {
        return "app-" + UUID.randomUUID();
    }

    @After
    public void clearIdentity() {
        SpasSdkClientFacade.setProperty("spas.identity", null);
    }

    @Test
    public void credentialIsReadFromTheFileNamedBySpasIdentity() throws Exception {
        // The file has spaces around the access key value, and the test expects "ak1", so values
        // are trimmed when read.
        SpasSdkClientFacade.setProperty("spas.identity", keyFile("accessKey = ak1 \nsecretKey=sk1\n").getPath());
        String app = unique();
        Credentials credential = SpasSdkClientFacade.getCredential(app);
        assertTrue(credential.valid());
        assertEquals("ak1", credential.getAccessKey());
        // The credential and the loader for the same app must read the same file, so the loader
        // yields the matching secret.
        assertEquals("sk1", SpasSdkClientFacade.getCredentialLoader(app).getCredential().getSecretKey());
    }

    /** Run by the test below in a JVM of its own: prints the access key an app loads. */
    public static void main(String[] args) {
        // Prints without a newline so the parent process can compare the whole output exactly.
        System.out.print(CredentialService.getInstance(args[0]).getAccessKey());
    }

    @Test
    public void spasPropertiesIsReadFromAClasspathFolderWithASpaceInItsName() throws Exception {
        // The folder name holds a space, so the classpath lookup must cope with a space in the
        // resource's location.
        File folder = Files.createTempDirectory("spas classpath").toFile();
        Files.write(new File(folder, "spas.properties").toPath(), "accessKey=akCp\nsecretKey=skCp\n".getBytes(StandardCharsets.UTF_8));
        // The folder is placed ahead of the test classpath so its spas.properties is found first.
        // Standard error is inherited; standard output is captured for the check.
        Process java = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                folder + File.pathSeparator + System.getProperty("java.class.path"), CredentialTest.class.getName(), unique())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = java.getInputStream();
        // Reads to end of stream before waitFor, so the child cannot block on a full output pipe.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        assertEquals(0, java.waitFor());
        assertEquals("akCp", out.toString("UTF-8"));
    }

    @Test
    public void aMissingKeyGivesAnInvalidCredential() throws Exception {
        // The file holds only accessKey, so the credential is invalid and its secret is null.
        SpasSdkClientFacade.setProperty("spas.identity", keyFile("accessKey=ak1\n").getPath());
        Credentials credential = SpasSdkClientFacade.getCredential(unique());
        assertFalse(credential.valid());
        assertNull(credential.getSecretKey());
    }

    @Test
    public void aFileChangeReachesTheListener() throws Exception {
        File file = keyFile("accessKey=ak1\nsecretKey=sk1\n");
        SpasSdkClientFacade.setProperty("spas.identity", file.getPath());
        final String app = unique();
        final CountDownLatch called = new CountDownLatch(1);
        // The latch starts at one, so a single update call is enough to release the wait.
        SpasSdkClientFacade.registerCredentialListener(app, new CredentialListener() {
            public void onUpdateCredential() {
                called.countDown();
            }
        });
        // Rewriting the file must reach the listener without any further call; the 25-second wait
        // leaves room for a periodic file check.
        Files.write(file.toPath(), "accessKey=ak2\nsecretKey=sk2\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(called.await(25, TimeUnit.SECONDS));
        assertEquals("ak2", SpasSdkClientFacade.getCredential(app).getAccessKey());
    }

    @Test
    public void aPerAppInstanceReadsItsOwnFile() throws Exception {
        String app = unique();
        // Per-app key file in the fixed key directory. A second random name with no file must give
        // an invalid credential, not another app's keys.
        File file = new File("/home/admin/.spas_key/" + app);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "accessKey=akApp\nsecretKey=skApp\n".getBytes(StandardCharsets.UTF_8));
        try {
            assertEquals("akApp", CredentialService.getInstance(app).getAccessKey());
            assertFalse(CredentialService.getInstance(unique()).getCredential().valid());
        } finally {
            file.delete();
        }
    }
}
