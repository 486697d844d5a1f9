package com.taobao.spas.sdk.common;

/**
 * Every constructor throws a plain RuntimeException, so no SpasException instance can ever be
 * created from this class; callers catching SpasException will never see one.
 */
public class SpasException extends RuntimeException {

    public SpasException(String message, Throwable cause) {
        // The message names this class and its actual class loader, so the failure shows which
        // loader picked up this class instead of the Pandora Container.
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasException.class.getName(), SpasException.class.getClassLoader()));
    }

    public SpasException(String message) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", SpasException.class.getName(), SpasException.class.getClassLoader()));
    }
}
