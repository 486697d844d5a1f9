/*
 * Tests the licence-dependent parts of the service. Key pages hold access and secret keys
 * DESede-encrypted with the licence's decrypt key, and signatures are checked as HMACs against the
 * decrypted secrets. A new secret version triggers a reload of the keys, and a refused licence
 * code leaves the permission rules off. Licences come from getters built on DECRYPT_KEY, and
 * encrypt uses the same key, so the account store can decrypt what the tests write.
 */
package com.taobao.spas.sdk.svcbase;

import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.SignParams;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.svcbase.account.DefaultAccountStore;
import com.taobao.spas.sdk.svcbase.sec.SpasLicence;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceGetter;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceManager;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static com.taobao.spas.sdk.svcbase.AuthorityTest.grants;
import static com.taobao.spas.sdk.svcbase.AuthorityTest.info;
import static com.taobao.spas.sdk.svcbase.auth.entity.BehindLicence.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SignatureAndLicenceTest {

    /**
     * Its 30 characters exceed the 24 bytes of a DESede key, unlike the 20-character key swapped
     * in by the version test.
     */
    static final String DECRYPT_KEY = "licence-decrypt-key-0123456789";

    /** A licence getter of the test's own: any licence code, with DECRYPT_KEY. */
    static SpasLicenceGetter getter(final String code) {
        return new SpasLicenceGetter() {
            public SpasLicence getLicence() {
                return new SpasLicence(code, DECRYPT_KEY);
            }

            public SpasCredential getCredential() {
                return null;
            }
        };
    }

    /**
     * Produces the encrypted form that key pages hold for both access and secret keys.
     */
    static String encrypt(String text) {
        DESedeUtils enc = new DESedeUtils();
        enc.init(DESedeUtils.ENCRYPT_MODE, DECRYPT_KEY);
        return enc.encrypt(text);
    }

    @Test
    public void keyPageSignatureIsAcceptedOnlyWhenRight() throws Exception {
        String server = "sig" + UUID.randomUUID().toString().substring(0, 8);
        info(server, "_level", "4");
        info(server, "_key_relation_info_1", "{\"clientApp\":{\"" + encrypt("clientAk") + "\":\"" + encrypt("clientSecretKey") + "\"}}");
        // The licence is set before start and before store.init, which loads the page using the
        // licence's key.
        SpasLicenceManager.getInstance(server).init(getter("anyCode"));
        SpasSdkServiceBase base = start(server);
        DefaultAccountStore store = new DefaultAccountStore(server);
        base.registerAccountStore(AccountSourceEnum.DEFAULT, store);
        store.init();
        // The plain access key resolving to clientApp shows the page was decrypted.
        assertEquals("clientApp", base.getAccount(null, "clientAk").getAppName());

        SignParams params = new SignParams();
        params.serverName = server;
        params.accessKey = "clientAk";
        params.data = "payload";
        params.algorithm = SigningAlgorithm.HmacSHA256;
        // Passes only with the right secret; the wrong secret and an unknown access key both fail
        // below.
        params.signature = SpasSigner.sign("payload", "clientSecretKey", SigningAlgorithm.HmacSHA256);
        assertTrue(SpasSdkServiceBase.checkSignature(params));
        params.signature = SpasSigner.sign("payload", "wrongSecretKey", SigningAlgorithm.HmacSHA256);
        assertFalse(SpasSdkServiceBase.checkSignature(params));
        params.accessKey = "unknownAk";
        assertFalse(SpasSdkServiceBase.checkSignature(params));
    }

    @Test
    public void aSecretVersionNeedsAWorkingKeyAndReloadsPastAMalformedPage() throws Exception {
        String server = "ver" + UUID.randomUUID().toString().substring(0, 8);
        info(server, "_level", "4");
        // Held in an array so the getter returns whichever key is set when it is asked; asked
        // counts those calls.
        final String[] key = { DECRYPT_KEY };
        final AtomicInteger asked = new AtomicInteger();
        SpasLicenceManager manager = SpasLicenceManager.getInstance(server);
        manager.init(new SpasLicenceGetter() {
            public SpasLicence getLicence() {
                asked.incrementAndGet();
                return new SpasLicence("anyCode", key[0]);
            }

            public SpasCredential getCredential() {
                return null;
            }
        });
        SpasSdkServiceBase base = start(server);
        DefaultAccountStore store = new DefaultAccountStore(server);
        base.registerAccountStore(AccountSourceEnum.DEFAULT, store);
        store.init();
        final List<Long> versions = new CopyOnWriteArrayList<Long>();
        // Records each announced secret version; only version 2 is expected, so the failed version
        // 1 must not be announced.
        manager.registerSecretListener((version, decoder) -> versions.add(version));

        key[0] = "too short for DESede";
        info(server, "_secret_version", "1");
        // Waits up to about five seconds for a second licence request, which follows version 1,
        // before restoring the working key.
        for (int i = 0; i < 50 && asked.get() < 2; i++) {
            Thread.sleep(100);
        }
        key[0] = DECRYPT_KEY;
        // The _1_2 page is not JSON, yet the newAk account on _2_2 must still load once version 2
        // is announced.
        info(server, "_key_relation_info_1_2", "not a key page");
        info(server, "_key_relation_info_2_2", "{\"newApp\":{\"" + encrypt("newAk") + "\":\"" + encrypt("newSecretKey") + "\"}}");
        info(server, "_secret_version", "2");
        for (int i = 0; i < 50 && store.getAccount("newAk") == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(store.getAccount("newAk"));
        assertEquals(Arrays.asList(2L), versions);
    }

    @Test
    public void verifyLicenceRefusesSoTheRulesStayOff() throws Exception {
        String server = "lic" + UUID.randomUUID().toString().substring(0, 8);
        info(server, "_level", "4");
        grants(server, "res1", "{\"clientApp\":[\"read\"]}");
        SpasSdkServiceBase base = SpasSdkServiceBase.getInstance(server);
        // fail throws AssertionError, an Error, which catch (Exception) does not swallow; only a
        // thrown exception counts as the refusal.
        try {
            base.init(getter("anyLicenceCode"));
            fail("the licence code was accepted");
        } catch (Exception expected) {
        }
        try {
            base.authorizationCenter.init("anyLicenceCode");
            fail("the licence code was accepted");
        } catch (Exception expected) {
        }
        // clientApp has no write grant, yet with the licence refused and the centers never
        // started, the check passes.
        AuthParams params = AuthorityTest.params(server, "clientApp", "res1", "write", null);
        assertTrue(SpasSdkServiceBase.checkPermission(params));
    }
}
