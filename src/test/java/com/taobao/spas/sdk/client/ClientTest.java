/*
 * Tests the client side of the SDK. A multi-instance facade signs a parameter list with its own
 * secret key, and an initializer service loads credentials for the applications a host context
 * reports. The host helper builds a fake context whose host-info service says whether the host
 * runs several applications and lists their names. The keyFile helper writes a per-application
 * properties file with accessKey and secretKey. The initializer tests create these files first,
 * call init, read the loaded access keys back, and delete the files in finally blocks so a rerun
 * starts clean.
 */
package com.taobao.spas.sdk.client;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.hostinfo.ApplicationInfo;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.spas.sdk.client.identity.CredentialService;
import com.taobao.spas.sdk.client.initializer.SpasInitializerService;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ClientTest {

    @Test
    public void multiInstanceSignatureIsReproducibleAndNullWithoutKey() {
        // The parameters are out of order and one value holds a space, so the expected signature
        // depends on the sorting and encoding done by SortedParamList.
        List<ParamNode> params = Arrays.asList(new ParamNode("z", "1"), new ParamNode("a", "b c"));
        SpasSdkMultiInstanceClientFacade facade = new SpasSdkMultiInstanceClientFacade("ak", "instance-secret");
        SortedParamList sorted = new SortedParamList();
        sorted.addAll(params);
        assertEquals(SpasSigner.sign(sorted.toString(), "instance-secret", SigningAlgorithm.HmacSHA256),
                facade.getSignature(params, SigningAlgorithm.HmacSHA256));
        // Both sides use their overloads without an algorithm, so the facade's default algorithm
        // must match the signer's default.
        assertEquals(SpasSigner.sign(sorted.toString(), "instance-secret"), facade.getSignature(params));
        // A facade built without keys returns null instead of a signature.
        assertNull(new SpasSdkMultiInstanceClientFacade().getSignature(params));
    }

    private static Context host(final boolean multiple, final String... apps) {
        return new Context() {
            // Whatever service class is asked for, the same kind of host-info answer comes back;
            // the argument is ignored.
            public Object getService(Class<?> serviceClass) {
                return new HostInfoService() {
                    public boolean isMultipleApplication() {
                        return multiple;
                    }

                    public List<ApplicationInfo> getDeployedApplicationInfoList() {
                        List<ApplicationInfo> infos = new ArrayList<ApplicationInfo>();
                        for (final String app : apps) {
                            // ApplicationInfo is filled by a lambda, so here it has a single
                            // abstract method, which returns the captured app name.
                            infos.add(() -> app);
                        }
                        return infos;
                    }
                };
            }
        };
    }

    private static File keyFile(String app) throws Exception {
        // The file goes into the fixed per-application key directory, not a temp folder, so each
        // caller must delete it itself.
        File file = new File("/home/admin/.spas_key/" + app);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("accessKey=ak-" + app + "\nsecretKey=sk\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void initializerLoadsEachDeployedApplication() throws Exception {
        // Random names keep these apps apart from credential instances that other tests in the
        // same JVM have already created and cached.
        String one = "multi-" + UUID.randomUUID();
        String two = "multi-" + UUID.randomUUID();
        File f1 = keyFile(one);
        File f2 = keyFile(two);
        try {
            SpasInitializerService service = new SpasInitializerService();
            // Passing true makes the host report several applications, so the initializer is
            // expected to load one credential instance per listed name.
            service.init(host(true, one, two));
            assertEquals("ak-" + one, CredentialService.getInstance(one).getCredential().getAccessKey());
            assertEquals("ak-" + two, CredentialService.getInstance(two).getCredential().getAccessKey());
        } finally {
            f1.delete();
            f2.delete();
        }
    }

    @Test
    public void initializerOnASingleHostLoadsTheProjectCredential() throws Exception {
        String app = "single-" + UUID.randomUUID();
        File file = keyFile(app);
        // On a single-application host no names are listed, so the application name comes from
        // project.name; the finally block resets it to null.
        SpasSdkClientFacade.setProperty("project.name", app);
        try {
            new SpasInitializerService().init(host(false));
            assertEquals("ak-" + app, SpasSdkClientFacade.getAccessKey());
        } finally {
            SpasSdkClientFacade.setProperty("project.name", null);
            file.delete();
        }
    }
}
