package com.taobao.spas.sdk.client;

import com.taobao.spas.sdk.client.identity.Credentials;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;

import java.util.List;

/**
 * This is a multi instance Client Facade Of SPAS SDK <br/>
 * Each instance holds its own AccessKey and SecretKey and can be used to sign
 * data for servers which check requests against those keys
 */
public class SpasSdkMultiInstanceClientFacade {
    /**
     * Different instances have different credentials which can be used to generate data for check between localside
     * and serverside
     */
    private Credentials credentials;

    public SpasSdkMultiInstanceClientFacade() {
        this.credentials = new Credentials();
    }

    public SpasSdkMultiInstanceClientFacade(String accessKey, String secretKey) {
        this.credentials = new Credentials(accessKey, secretKey);
    }

    public String getAccessKey() {
        return this.credentials.getAccessKey();
    }

    public void setAccessKey(String accessKey) {
        this.credentials.setAccessKey(accessKey);
    }

    public String getSecretKey() {
        return this.credentials.getSecretKey();
    }

    /**
     * This replaces the key held by this instance alone; later getSignature calls on this instance
     * sign with it.
     */
    public void setSecretKey(String secretKey) {
        this.credentials.setSecretKey(secretKey);
    }

    public String getVersion() {
        return Constants.VERSION.toString();
    }

    /**
     * Get signature of all input parameters.
     *
     * @param parameters list of parameters provided by caller
     * @param algorithm  signature algorithm
     * @return signature string, or null if no secret key is set
     */
    public String getSignature(List<ParamNode> parameters, SigningAlgorithm algorithm) {
        //step1: get secret key from credentials
        String key = credentials.getSecretKey();

        // Only a null secret key short-circuits, and the caller gets null instead of an exception.
        // Any non-null key goes on to signing.
        if (key == null) {
            return null;
        }

        //step2: sort parameters
        SortedParamList paramList = new SortedParamList();
        // The parameters are re-sorted here so the signed string does not depend on the order the
        // caller built the list in. Both sides must use the same ordering for signatures to match.
        paramList.addAll(parameters);

        //step3: generate string to be signed
        String data = paramList.toString();

        //step4: generate signature
        return SpasSigner.sign(data, key, algorithm);
    }

    /**
     * Get signature of all input parameters using HmacSHA1.
     *
     * @param parameters list of parameters provided by caller
     * @return signature string, or null if no secret key is set
     */
    public String getSignature(List<ParamNode> parameters) {
        // Keeps the same null-key behaviour as the two-argument form.
        return getSignature(parameters, SigningAlgorithm.HmacSHA1);
    }

}
