/*
 * Callback that receives each newly installed secret version together with its ready decoder.
 */
package com.taobao.spas.sdk.svcbase.sec;

import com.taobao.spas.sdk.common.sec.DESedeUtils;

/**
 * 密钥版本更新时通知，传入新版本和新的解密工具
 */
public interface SecretListener {
    void updateSecret(long version, DESedeUtils decoder);
}
