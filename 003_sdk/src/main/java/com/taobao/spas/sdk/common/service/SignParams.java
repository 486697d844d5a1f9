/*
 * Groups the inputs and output of one signing request in public fields that nothing validates, but
 * no instance can be created because the only constructor throws.
 */
package com.taobao.spas.sdk.common.service;

import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;

import java.util.List;

public class SignParams {
    public AccountSourceEnum source;
    public SigningAlgorithm algorithm;
    public String accessKey;
    public String serverName;
    public String restrictName;
    public String signature;
    public String version;
    public List<ParamNode> list;
    public String data;
    public byte[] bytes;

    /**
     * The RuntimeException names the class loader that loaded this class, which shows where it was
     * loaded from.
     */
    public SignParams() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SignParams was loaded by ").append(SignParams.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }
}
