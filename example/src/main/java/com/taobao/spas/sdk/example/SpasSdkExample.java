/*
 * Runs the client, service and autokey sides of the SDK one after another against servers started
 * in-process, and prints each result without asserting it, so a failing call shows only as the
 * printed status or value. client() reads a key file, signs parameters and loads per-app key files
 * through the Pandora initializer. service() points the config root at a temp directory whose
 * authentication-url file names a local authentication server, then checks permissions, verifies a
 * signature, reads the monitor and round-trips data through a registered key center. autokey()
 * delivers a credential through a local task agent. System properties and SDK statics set by one
 * step are still set when the next step runs.
 */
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
import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.spas.sdk.autokey.SpasSdkAutoKey;
import com.taobao.spas.sdk.common.autokey.AgentNodeType;
import com.taobao.spas.sdk.common.autokey.CredentialPackage;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.service.SpasSdkServiceFacade;
import com.taobao.spas.sdk.service.qos.SpasSdkMonitor;
import com.taobao.spas.standin.AuthenticationServer;
import com.taobao.spas.standin.TaskAgentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's example: each part used the way an application uses it, printing what it got.
 */
public class SpasSdkExample {

    /**
     * System.exit ends the JVM even if threads the SDK started along the way are still running.
     */
    public static void main(String[] args) throws Exception {
        client();
        service();
        autokey();
        System.exit(0);
    }

    /**
     * Files.write replaces the whole file, which is how client() rotates the keys. mkdirs makes
     * the parent directory first, which the Pandora step needs under /home/admin/.spas_key; if the
     * directory cannot be made, Files.write throws.
     */
    static void write(File file, String accessKey, String secretKey) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("accessKey=" + accessKey + "\nsecretKey=" + secretKey + "\n").getBytes(StandardCharsets.UTF_8));
    }

    static void autokey() throws Exception {
        System.out.println("== credential delivery through the task agent");
        // The agent key and secret given to init must be the ones this agent was built with;
        // AutoKeyTest shows that a wrong secret makes a sync delivery end in ERROR.
        TaskAgentServer agent = new TaskAgentServer(0, "agentKey", "agentSecret");
        SpasSdkAutoKey.init(agent.getHost(), "agentKey", "agentSecret");
        CredentialPackage credential = new CredentialPackage("exampleApp", "deliveredAk", "deliveredSk");
        // The same version goes with every delivery below, so the node is told which package
        // format it receives.
        int version = SpasSdkAutoKey.getVersion();
        // A null port leaves the credential port to the default; a null third argument is passed
        // straight through.
        System.out.println("deliver to host-a: " + SpasSdkAutoKey.deliver("host-a", AgentNodeType.HOSTNAME, null, credential, version));
        // The async form returns one task uid per node, and each uid is then resolved with
        // queryStatus.
        Map<String, String> tasks = SpasSdkAutoKey.deliverAsync(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3"),
                AgentNodeType.IP, null, credential, version);
        for (Map.Entry<String, String> task : tasks.entrySet()) {
            System.out.println("async delivery to " + task.getKey() + ": task " + task.getValue() + " "
                    + SpasSdkAutoKey.queryStatus(task.getValue()));
        }
        System.out.println("trigger host-b: " + SpasSdkAutoKey.triggerRequest("host-b", AgentNodeType.HOSTNAME, 8204));
        // A null package fails argument validation, so the call returns ERROR without reaching the
        // agent.
        System.out.println("deliver without a package: " + SpasSdkAutoKey.deliver("host-a", AgentNodeType.HOSTNAME, null, null, version));
        agent.stop();
    }

    static void service() throws Exception {
        System.out.println("== service");
        // Setting DiamondEnv.ROOT_PROPERTY to a fresh temp directory makes the config files
        // written below the ones read for this run.
        File configRoot = Files.createTempDirectory("dauth").toFile();
        System.setProperty(DiamondEnv.ROOT_PROPERTY, configRoot.getPath());
        AuthenticationServer authServer = new AuthenticationServer(0);
        // The file holds only the /authenticate URL of the local authentication server, as plain
        // UTF-8 text.
        File authUrl = new File(configRoot, "spas/spas_info/spas_authentication_url");
        authUrl.getParentFile().mkdirs();
        Files.write(authUrl.toPath(), ("http://" + authServer.getHost() + "/authenticate").getBytes(StandardCharsets.UTF_8));

        String service = "exampleService";
        SpasSdkServiceFacade.init(service, "serviceAk", "service-secret-key-0123456789");
        System.out.println("init with keys done; the authentication stand-in refuses every licence, auth on: "
                + SpasSdkServiceFacade.isAuthOn(service));
        // The four trailing nulls leave the optional arguments of the permission check unset.
        SpasAuthorityResult result = SpasSdkServiceFacade.checkPermissionDetailMultiple(service, "clientAk", "orders",
                "delete", null, null, null, null);
        System.out.println("checkPermission(orders, delete): " + result);
        // The signature is made over "data" with the key "wrong", and it is checked as a signature
        // from clientAk.
        System.out.println("verifySignature with a wrong signature: " + SpasSdkServiceFacade.verifySignatureMultiple(
                service, SpasSigner.sign("data", "wrong"), "clientAk", "data", null, null));
        // The monitor reads per-service counters, so the numbers printed reflect the check and the
        // verification made just above.
        SpasSdkMonitor monitor = new SpasSdkMonitor();
        System.out.println("monitor " + monitor.getName() + ": " + monitor.getHealthStatus() + ", auth on for "
                + service + ": " + monitor.isAuthOn(service) + ", checks " + monitor.getCheckPermTotalCount(service)
                + " (passed " + monitor.getCheckPermPassCount(service) + "), verifications "
                + monitor.getVerifySignTotalCount(service) + " (passed " + monitor.getVerifySignPassCount(service) + ")");

        // The key depends only on the app and peer names, for example
        // key-shared-by-<app>-and-peerApp, so encrypt and decrypt for the same pair get the same
        // key.
        SpasSdkServiceFacade.registerKeyCenter(service, (app, peer, params) -> "key-shared-by-" + app + "-and-" + peer);
        String cipher = SpasSdkServiceFacade.encryptData(service, "peerApp", "card number 4111", null);
        System.out.println("encrypted: " + cipher + ", decrypted: "
                + SpasSdkServiceFacade.decryptData(service, "peerApp", cipher, null));
        // free releases the service's state before its authentication server is stopped.
        SpasSdkServiceFacade.free(service);
        authServer.stop();
    }

    static void client() throws Exception {
        System.out.println("== client credential");
        // The temp file starts with the example keys, and spas.identity points the global
        // credential at it.
        File keyFile = File.createTempFile("spas_key", ".properties");
        keyFile.deleteOnExit();
        write(keyFile, "exampleAk", "exampleSk");
        SpasSdkClientFacade.setProperty("spas.identity", keyFile.getPath());
        Credentials credential = SpasSdkClientFacade.getCredential();
        System.out.println("credential: " + credential.getAccessKey() + "/" + credential.getSecretKey() + " valid=" + credential.valid());

        // The latch starts at one and is counted down by the listener, so await returns true only
        // if the rewrite was reported.
        final CountDownLatch changed = new CountDownLatch(1);
        SpasSdkClientFacade.registerCredentialListener(new CredentialListener() {
            public void onUpdateCredential() {
                Credentials now = SpasSdkClientFacade.getCredential();
                System.out.println("listener called, new keys: " + now.getAccessKey() + "/" + now.getSecretKey());
                changed.countDown();
            }
        });
        // The new keys differ from the held ones, so the reload should fire the listener. The 25 s
        // wait covers more than two of the printed 10 s watcher periods, and await returns false
        // on timeout.
        write(keyFile, "rotatedAk", "rotatedSk");
        System.out.println("key file rewritten, waiting for the watcher (10 s period)");
        System.out.println("listener heard the change: " + changed.await(25, TimeUnit.SECONDS));

        // The multi-instance facade signs with its own key pair, which is separate from the global
        // credential loaded above.
        List<ParamNode> params = Arrays.asList(new ParamNode("user", "alice"), new ParamNode("action", "read"));
        SpasSdkMultiInstanceClientFacade instance = new SpasSdkMultiInstanceClientFacade("instanceAk", "instanceSk");
        System.out.println("multi-instance signature of " + params.size() + " params: " + instance.getSignature(params)
                + " (version " + instance.getVersion() + ")");

        System.out.println("== Pandora start-up service");
        // Clearing spas.identity stops the per-app credentials from coming from the example key
        // file. Each app then gets its own file at /home/admin/.spas_key/<app>.
        SpasSdkClientFacade.setProperty("spas.identity", null);
        final String[] apps = {"exampleAppOne", "exampleAppTwo"};
        for (String app : apps) {
            File file = new File("/home/admin/.spas_key/" + app);
            file.deleteOnExit();
            write(file, app + "Ak", app + "Sk");
        }
        // Whatever service class is asked for, the context answers with a host-info service that
        // reports multiple applications and the two app names. Each ApplicationInfo lambda
        // supplies one name.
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
        // The initializer is run in the order init, start and then stop, all with the same
        // context.
        SpasInitializerService initializer = new SpasInitializerService();
        initializer.init(context);
        initializer.start(context);
        // getInstance(app) returns the per-app CredentialService, building it on first use.
        for (String app : apps) {
            System.out.println(app + " credential loaded: " + CredentialService.getInstance(app).getAccessKey());
        }
        initializer.stop(context);
    }
}
