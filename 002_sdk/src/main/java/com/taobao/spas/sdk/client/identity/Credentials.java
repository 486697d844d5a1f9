package com.taobao.spas.sdk.client.identity;

import com.taobao.spas.sdk.common.identity.SpasCredential;

/**
 * SpasCredential is implemented, but both constructors throw, so no instance ever exists. The
 * instance methods below can therefore never run on an object of this class.
 */
public class Credentials implements SpasCredential {

    /**
     * The keys are discarded. Throwing here guarantees that no credential carrying them is ever
     * created.
     */
    public Credentials(String accessKey, String secretKey) {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public Credentials() {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public String getAccessKey() {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public void setAccessKey(String accessKey) {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public String getSecretKey() {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public void setSecretKey(String secretKey) {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * valid() never reports true or false for a missing key. Like every other member, it throws.
     */
    @Override
    public boolean valid() {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No comparison is made. A null argument makes no difference, because the body throws before
     * touching it.
     */
    public boolean identical(Credentials credential) {
        throw new RuntimeException("com.taobao.spas.sdk.client.identity.Credentials was loaded by "
            + Credentials.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
