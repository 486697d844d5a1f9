/*
 * Tests SpasSdkServiceFacade for a service that checks its callers. A local authentication server
 * starts once per class, and its URL is saved through write. Licences are refused there, so init
 * against it turns authorization off, or throws when spas.auth.strict is Y. Other tests use write
 * to set an authority level for a fresh server name and start to switch it on. Before that, they
 * register an account store and auth service, or a remote-key store. They then check signatures,
 * permissions, monitor counters, encryption and key caching. Every test uses a fresh random name
 * so registrations and counters never mix.
 */
package com.taobao.spas.sdk.service;

import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AccountStore;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.AuthResult;
import com.taobao.spas.sdk.common.service.AuthService;
import com.taobao.spas.sdk.common.service.SpasAuthorityCode;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.service.qos.SpasSdkMonitor;
import com.taobao.spas.sdk.svcbase.account.DefaultAccountStore;
import com.taobao.spas.sdk.svcbase.sec.SpasLicence;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceGetter;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceManager;
import com.taobao.spas.standin.AuthenticationServer;
import com.taobao.spas.standin.KeyServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;
import java.util.UUID;

import static com.taobao.spas.sdk.svcbase.auth.entity.BehindLicence.start;
import static com.taobao.spas.sdk.svcbase.auth.entity.BehindLicence.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ServiceFacadeTest {

    private static AuthenticationServer authServer;

    @BeforeClass
    public static void startAuthenticationServer() throws Exception {
        // Port 0 picks a free port; getHost supplies the host and port for the URL written below.
        authServer = new AuthenticationServer(0);
        write("spas_info", "spas_authentication_url", "http://" + authServer.getHost() + "/authenticate");
    }

    @AfterClass
    public static void stopAuthenticationServer() {
        authServer.stop();
    }

    static String unique() {
        // Eight characters of a random UUID keep names short and unique across tests.
        return "svc" + UUID.randomUUID().toString().substring(0, 8);
    }

    static SpasCredential credential(final String ak, final String sk) {
        return new SpasCredential() {
            public String getAccessKey() {
                return ak;
            }

            public String getSecretKey() {
                return sk;
            }
        };
    }

    /**
     * With authorization off, every check passes: the detail code is PASS_AUTHORIZATION_OFF, and
     * even the signature "bad" verifies.
     */
    static void assertAuthOff(String name) {
        assertFalse(SpasSdkServiceFacade.isAuthOn(name));
        assertEquals(SpasAuthorityCode.PASS_AUTHORIZATION_OFF.getCode(),
                SpasSdkServiceFacade.checkPermissionDetailMultiple(name, "ak", "res", "write", null, null, null, null).getCode());
        assertTrue(SpasSdkServiceFacade.verifySignatureMultiple(name, "bad", "ak", "data", null, null));
    }

    @Test
    public void initAgainstTheRefusingServerTurnsAuthOffOrThrowsWhenStrict() throws Exception {
        String name = unique();
        // The keys are well formed, so authorization ends up off because the server refuses, not
        // because input is blank.
        SpasSdkServiceFacade.init(name, "serviceAk", "service-secret-key-0123456789");
        assertAuthOff(name);
        String loaded = unique();
        // The credential-loader form of init must end the same way for the same keys.
        SpasCredentialLoader loader = () -> credential("serviceAk", "service-secret-key-0123456789");
        SpasSdkServiceFacade.init(loaded, loader);
        assertAuthOff(loaded);
        String strict = unique();
        // Strict mode is set only for this name, so the other names in this test stay lenient.
        SpasSdkServiceFacade.setAppProperty(strict, "spas.auth.strict", "Y");
        try {
            SpasSdkServiceFacade.init(strict, "serviceAk", "service-secret-key-0123456789");
            fail("a refused licence passed in strict mode");
        } catch (SpasException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("Authentication failed"));
        }
    }

    @Test
    public void blankInputTurnsAuthOffOrThrowsWhenStrict() throws Exception {
        String name = unique();
        // Without strict mode, a blank access key or an empty secret turns authorization off
        // instead of throwing.
        SpasSdkServiceFacade.init(name, " ", "secret");
        assertAuthOff(name);
        String other = unique();
        SpasSdkServiceFacade.init(other, () -> credential("ak", ""));
        assertAuthOff(other);
        SpasSdkServiceFacade.init(null, "ak", "sk");
        assertFalse(SpasSdkServiceFacade.isAuthOn(""));
        // A global strict flag affects every name; the finally block clears it so later tests stay
        // lenient.
        SpasSdkServiceFacade.setProperty("spas.auth.strict", "Y");
        try {
            // Each missing input must give exactly "Missing required parameter " plus its name; a
            // secret of a single space counts as missing.
            expectMissing("serverName", () -> SpasSdkServiceFacade.init("", "ak", "sk"));
            expectMissing("accessKey", () -> SpasSdkServiceFacade.init(unique(), null, "sk"));
            expectMissing("secretKey", () -> SpasSdkServiceFacade.init(unique(), "ak", " "));
            expectMissing("credentialLoader", () -> SpasSdkServiceFacade.init(unique(), (SpasCredentialLoader) null));
            // A loader that returns a null credential is reported as a missing credential.
            expectMissing("credential", () -> SpasSdkServiceFacade.init(unique(), () -> null));
        } finally {
            SpasSdkServiceFacade.setProperty("spas.auth.strict", null);
        }
        // free with a null or never-initialized name must not throw.
        SpasSdkServiceFacade.free(null);
        SpasSdkServiceFacade.free(unique());
    }

    /**
     * Unlike Runnable, this lets the lambdas below throw checked exceptions.
     */
    interface Call {
        void run() throws Exception;
    }

    static void expectMissing(String what, Call call) throws Exception {
        try {
            call.run();
            fail("no exception for missing " + what);
        } catch (SpasException expected) {
            assertEquals("Missing required parameter " + what, expected.getMessage());
        }
    }

    @Test
    public void registeredStoreAndServiceAreReachedBehindTheLicence() throws Exception {
        String name = unique();
        // Saves an authority level for this fresh name before start switches authorization on.
        write("spas_info", "authority_" + name + "_level", "4");
        SpasSdkServiceFacade.registerAccountStore(AccountSourceEnum.DEFAULT, name, new AccountStore() {
            public void init() {
            }

            public void free() {
            }

            // Any access key gets an account whose app name is "app-of-" plus the key; the
            // permission and decrypt checks rely on that name.
            public AuthAccount getAccount(String accessKey) {
                AuthAccount account = new AuthAccount();
                account.setAccessKey(accessKey);
                account.setAppName("app-of-" + accessKey);
                return account;
            }

            public boolean verifySignature(String signature, String accessKey, byte[] data, SigningAlgorithm algorithm) {
                // The secret for an access key is "secret-of-" plus the key, so only signatures
                // made with that secret verify.
                return signature.equals(SpasSigner.sign(data, "secret-of-" + accessKey, algorithm));
            }
        });
        SpasSdkServiceFacade.registerAuthService(name, new AuthService() {
            public void init() {
            }

            public void free() {
            }

            public AuthResult checkPermission(String resource, String action, String owner, AuthAccount account) {
                // Allows only reads by app-of-ak1 and answers PENDING otherwise; the write check
                // below expects PASS_RESOURCE_UNRESTRICTED from the facade.
                return "read".equals(action) && "app-of-ak1".equals(account.getAppName()) ? AuthResult.ALLOW : AuthResult.PENDING;
            }
        });
        start(name);
        SpasSdkMonitor monitor = new SpasSdkMonitor();
        // Baselines are taken after start and before any check, so the differences count only this
        // test's calls.
        long checks = monitor.getCheckPermTotalCount(name);
        long globalChecks = monitor.getCheckPermTotalCount();

        assertTrue(SpasSdkServiceFacade.isAuthOn(name));
        assertEquals("app-of-ak1", SpasSdkServiceFacade.getAccount(name, "ak1").getAppName());
        assertTrue(SpasSdkServiceFacade.verifySignatureMultiple(name, SpasSigner.sign("data", "secret-of-ak1"), "ak1", "data", null, null));
        assertFalse(SpasSdkServiceFacade.verifySignatureMultiple(name, SpasSigner.sign("data", "wrong"), "ak1", "data", null, null));
        assertTrue(SpasSdkServiceFacade.checkPermissionMultiple(name, "ak1", "res", "read", null, null, null, null));
        AuthParams params = new AuthParams();
        params.serverName = name;
        params.accessKey = "ak1";
        params.resource = "res";
        params.action = "write";
        // The AuthParams form of the detail check; a write is PENDING in the service above.
        assertEquals(SpasAuthorityCode.PASS_RESOURCE_UNRESTRICTED.getCode(), SpasSdkServiceFacade.checkPermissionDetail(params).getCode());

        // Two permission checks, read and write, both passed; two signature checks, one passed.
        // Per-name counts can be exact because the name is fresh; the global total uses >= because
        // other tests add to it.
        assertEquals(checks + 2, monitor.getCheckPermTotalCount(name));
        assertEquals(2, monitor.getCheckPermPassCount(name));
        assertEquals(2, monitor.getVerifySignTotalCount(name));
        assertEquals(1, monitor.getVerifySignPassCount(name));
        assertTrue(monitor.getCheckPermTotalCount() >= globalChecks + 2);
        assertTrue(monitor.isAuthOn(name));

        // The key center derives a key from the app and peer names. Decrypting by peer app name or
        // by access key works either way because the store maps ak1 to app-of-ak1.
        SpasSdkServiceFacade.registerKeyCenter(name, (app, peer, p) -> "key-for-" + app + "-and-" + peer);
        String cipher = SpasSdkServiceFacade.encryptDataByAccessKey(name, "ak1", "secret data", null);
        assertNotEquals("secret data", cipher);
        assertEquals("secret data", SpasSdkServiceFacade.decryptData(name, "app-of-ak1", cipher, Collections.<String, String>emptyMap()));
        assertEquals("secret data", SpasSdkServiceFacade.decryptDataByAccessKey(name, "ak1",
                SpasSdkServiceFacade.encryptData(name, "app-of-ak1", "secret data", null), null));
        // No key center is registered for this name, so encryption gives null.
        assertNull(SpasSdkServiceFacade.encryptData("noKeyCenter", "app-of-ak1", "secret data", null));
    }

    @Test
    public void remoteKeysAreLookedUpCachedAndDroppedWhenNoLongerValid() throws Exception {
        KeyServer keyServer = new KeyServer(0);
        try {
            final String serverSecret = "server-secret-key-0123456789";
            // A one-element array lets the anonymous getter see later changes; it starts with a
            // secret the key server does not accept.
            final String[] secret = { "too short" };
            // The key server accepts caller serverAk with serverSecret and holds one key,
            // remoteAk, belonging to remoteApp.
            keyServer.putCaller("serverAk", serverSecret);
            keyServer.putKey("remoteAk", "remoteApp", "remote-secret");
            String name = unique();
            write("spas_info", "authority_" + name + "_level", "4");
            SpasSdkServiceFacade.setAppProperty(name, "spas.key.cache", "100");
            SpasSdkServiceFacade.setAppProperty(name, "spas.key.server", keyServer.getHost());
            // The licence getter returns a fixed licence and whatever credential secret[0] holds
            // when it is called.
            SpasLicenceManager.getInstance(name).init(new SpasLicenceGetter() {
                public SpasLicence getLicence() {
                    return new SpasLicence("anyCode", "licence-decrypt-key-0123456789");
                }

                public SpasCredential getCredential() {
                    return credential("serverAk", secret[0]);
                }
            });
            start(name);
            DefaultAccountStore store = new DefaultAccountStore(name);
            SpasSdkServiceFacade.registerAccountStore(AccountSourceEnum.DEFAULT, name, store);
            store.init();

            // With the wrong caller secret, the remote lookup fails and getAccount returns null.
            assertNull(SpasSdkServiceFacade.getAccount(name, "remoteAk"));
            secret[0] = serverSecret;
            // After the secret is corrected, the next lookup succeeds, so the earlier failure was
            // not cached as a missing key.
            assertEquals("remoteApp", SpasSdkServiceFacade.getAccount(name, "remoteAk").getAppName());
            assertTrue(SpasSdkServiceFacade.verifySignatureMultiple(name, SpasSigner.sign("data", "remote-secret"), "remoteAk", "data", null, null));
            assertNull(SpasSdkServiceFacade.getAccount(name, "unknownAk"));
            keyServer.removeKey("remoteAk");
            // Removing the key on the server is not seen at once; the cached account is still
            // returned.
            assertNotNull(SpasSdkServiceFacade.getAccount(name, "remoteAk"));
            // Polls up to 40 times at 500 ms, about 20 seconds, until a background check drops the
            // key from the cache.
            for (int i = 0; i < 40 && SpasSdkServiceFacade.getAccount(name, "remoteAk") != null; i++) {
                Thread.sleep(500);
            }
            assertNull(SpasSdkServiceFacade.getAccount(name, "remoteAk"));
        } finally {
            keyServer.stop();
        }
    }
}
