/*
 * A TimerTask whose run throws a RuntimeException naming this class and its loader; because
 * java.util.Timer cancels itself when a task throws, the first run also stops the timer.
 */
package com.taobao.spas.sdk.common.cache;

import java.util.TimerTask;

class ConcurrentLRUCache$1 extends TimerTask {

    @Override
    public void run() {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache$1.class.getName(), ConcurrentLRUCache$1.class.getClassLoader()));
    }

}
