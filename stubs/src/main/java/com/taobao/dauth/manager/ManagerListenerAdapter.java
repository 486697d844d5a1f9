/*
 * Stand-in for the config client's ManagerListenerAdapter, written for the SPAS SDK build.
 */
package com.taobao.dauth.manager;

public abstract class ManagerListenerAdapter implements ManagerListener {
}
