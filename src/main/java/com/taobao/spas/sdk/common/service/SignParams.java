/*
 * Mutable holder for signature-verification inputs: the signature, the signed content as text,
 * bytes or parameter nodes, the algorithm, the caller's access key and its source.
 */
package com.taobao.spas.sdk.common.service;

import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;

import java.util.List;

/**
 * @Description: 验签请求参数
 */
public class SignParams {
    // 验签来源
    public AccountSourceEnum source;
    public String signature;
    public String data;
    public byte[] bytes;
    public SigningAlgorithm algorithm;
    public String accessKey;
    public String restrictName;
    public String serverName;
    public String version;
    public List<ParamNode> list;
}
