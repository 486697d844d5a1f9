package com.taobao.spas.sdk.example;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.hostinfo.ApplicationInfo;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.spas.sdk.client.CredentialListener;
import com.taobao.spas.sdk.client.SpasSdkClientFacade;
import com.taobao.spas.sdk.client.SpasSdkMultiInstanceClientFacade;
import com.taobao.spas.sdk.client.identity.CredentialService;
import com.taobao.spas.sdk.client.identity.Credentials;
import com.taobao.spas.sdk.client.initializer.SpasInitializerService;
import com.taobao.spas.sdk.common.param.ParamNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's example: each part used the way an application uses it, printing what it got.
 */
public class SpasSdkExample {

    public static void main(String[] args) throws Exception {
        client();
        System.exit(0);
    }

    static void write(File file, String accessKey, String secretKey) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("accessKey=" + accessKey + "\nsecretKey=" + secretKey + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void client() throws Exception {
        System.out.println("== client credential");
        File keyFile = File.createTempFile("spas_key", ".properties");
        keyFile.deleteOnExit();
        write(keyFile, "exampleAk", "exampleSk");
        SpasSdkClientFacade.setProperty("spas.identity", keyFile.getPath());
        Credentials credential = SpasSdkClientFacade.getCredential();
        System.out.println("credential: " + credential.getAccessKey() + "/" + credential.getSecretKey() + " valid=" + credential.valid());

        final CountDownLatch changed = new CountDownLatch(1);
        SpasSdkClientFacade.registerCredentialListener(new CredentialListener() {
            public void onUpdateCredential() {
                Credentials now = SpasSdkClientFacade.getCredential();
                System.out.println("listener called, new keys: " + now.getAccessKey() + "/" + now.getSecretKey());
                changed.countDown();
            }
        });
        write(keyFile, "rotatedAk", "rotatedSk");
        System.out.println("key file rewritten, waiting for the watcher (10 s period)");
        System.out.println("listener heard the change: " + changed.await(25, TimeUnit.SECONDS));

        List<ParamNode> params = Arrays.asList(new ParamNode("user", "alice"), new ParamNode("action", "read"));
        SpasSdkMultiInstanceClientFacade instance = new SpasSdkMultiInstanceClientFacade("instanceAk", "instanceSk");
        System.out.println("multi-instance signature of " + params.size() + " params: " + instance.getSignature(params)
                + " (version " + instance.getVersion() + ")");

        System.out.println("== Pandora start-up service");
        SpasSdkClientFacade.setProperty("spas.identity", null);
        final String[] apps = {"exampleAppOne", "exampleAppTwo"};
        for (String app : apps) {
            File file = new File("/home/admin/.spas_key/" + app);
            file.deleteOnExit();
            write(file, app + "Ak", app + "Sk");
        }
        Context context = new Context() {
            public Object getService(Class<?> serviceClass) {
                return new HostInfoService() {
                    public boolean isMultipleApplication() {
                        return true;
                    }

                    public List<ApplicationInfo> getDeployedApplicationInfoList() {
                        return Arrays.<ApplicationInfo>asList(() -> apps[0], () -> apps[1]);
                    }
                };
            }
        };
        SpasInitializerService initializer = new SpasInitializerService();
        initializer.init(context);
        initializer.start(context);
        for (String app : apps) {
            System.out.println(app + " credential loaded: " + CredentialService.getInstance(app).getAccessKey());
        }
        initializer.stop(context);
    }
}
