/*
 * Shared base of the authority-rule components of one service. init checks the licence code,
 * fetches the config client for the server name and then calls the subclass's doInit, so doInit
 * can use diamond and is not reached if the licence is rejected. Subclasses record each
 * dataId/group pair they listen on through saveDataId and removeDataId. free walks those records
 * and removes the listeners registered on each pair, then clears the records. The record map is
 * guarded by its own lock, so saves, removals and free never interleave.
 */
package com.taobao.spas.sdk.svcbase.auth.entity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

/**
 * Base of the authority rule centers of one service: init checks the licence, takes the config
 * client of the server and runs doInit; the dataIds a center listens on are recorded so that free
 * removes its listeners.
 */
public abstract class AuthServiceComponent {

    /**
     * This must equal the licence's appName, or verifyLicence rejects the licence.
     */
    protected String serverName;

    protected SpasSdkServiceBase base;

    protected DiamondEnv diamond;

    /**
     * Ids are kept in a TreeSet, so saving the same pair twice leaves a single entry.
     */
    private final Map<String, Set<String>> dataIds = new HashMap<String, Set<String>>(); // group => ids

    public AuthServiceComponent(String serverName, SpasSdkServiceBase base) {
        this.serverName = serverName;
        this.base = base;
    }

    /**
     * If verifyLicence throws, the exception propagates and diamond stays null; free handles that
     * case.
     */
    public void init(String licenceCode) throws Exception {
        verifyLicence(licenceCode);
        diamond = DiamondFactory.getDiamond(serverName);
        doInit();
    }

    protected abstract void doInit() throws Exception;

    protected void saveDataId(String dataId, String group) {
        synchronized (dataIds) {
            Set<String> ids = dataIds.get(group);
            if (ids == null) {
                ids = new TreeSet<String>();
                dataIds.put(group, ids);
            }
            ids.add(dataId);
        }
    }

    protected void removeDataId(String dataId, String group) {
        synchronized (dataIds) {
            Set<String> ids = dataIds.get(group);
            if (ids != null) {
                ids.remove(dataId);
                // A group whose last id is removed is dropped from the map.
                if (ids.isEmpty()) {
                    dataIds.remove(group);
                }
            }
        }
    }

    /**
     * Removes the listeners on every dataId this center recorded.
     */
    public void free() {
        synchronized (dataIds) {
            // diamond is null if init failed before getDiamond; in that case only the records are
            // cleared.
            if (diamond != null) {
                for (Map.Entry<String, Set<String>> entry : dataIds.entrySet()) {
                    for (String dataId : entry.getValue()) {
                        // The config client is asked for every listener it holds on the pair, and
                        // all of them are removed.
                        for (ManagerListener listener : diamond.getListeners(dataId, entry.getKey())) {
                            diamond.removeListener(dataId, entry.getKey(), listener);
                        }
                    }
                }
            }
            dataIds.clear();
        }
    }

    /**
      * Checks the licence code: RSA-encrypted JSON naming this server and issued less than ten
      * minutes ago.
      */
    protected void verifyLicence(String licenceCode)
            throws Exception {

        final String APPNAME = "appName";
        final String TIMESTAMP = "timeStamp";
        // 1000 × 60 × 10 = 600000 ms.
        final long TIMEOUT = 1000l * 60 * 10;

        // The checks run in this order: present, decryptable, both keys present, age, and server
        // name.
        if (licenceCode == null || licenceCode.isEmpty()) {
            throw new SpasException("missing licence code");
        }

        String licenceStr = decryptLicenceCode(licenceCode);
        if (licenceStr == null) {
            throw new SpasException("failed to decrypt license code");
        }

        JSONObject licence = JSONObject.parseObject(licenceStr);
        if (!(licence.containsKey(TIMESTAMP) && licence.containsKey(APPNAME))) {
            throw new SpasException("missing required info in licence");
        }

        long timeStamp = licence.getLongValue(TIMESTAMP);
        // A licence stamped at T is accepted up to T + 600000 ms and rejected from T + 600001 ms
        // on.
        if (System.currentTimeMillis() - timeStamp > TIMEOUT) {
            throw new SpasException("licence expired");
        }

        String appName = licence.getString(APPNAME);
        if (!serverName.equals(appName)) {
            throw new SpasException("server name not matched");
        }
    }

    private static String decryptLicenceCode(String licenceCode)
            throws Exception {
        final String ALGORITHM = "RSA";

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        if (cipher == null) {
            return null;
        }

        byte[] licencePrivateKey = Base64.decodeBase64("LICENCE_PRIVATE_KEY_PLACEHOLDER".getBytes());

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(licencePrivateKey);

        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // The licence code is Base64 text, which is decoded and then RSA-decrypted with the PKCS#8
        // private key.
        byte[] decData = cipher.doFinal(Base64.decodeBase64(licenceCode.getBytes(Charset.forName("UTF-8"))));

        if (decData == null) {
            return null;
        }

        // The decrypted bytes are read in the platform default charset.
        return new String(decData);
    }
}
