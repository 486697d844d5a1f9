/*
 * Stand-in for the Pandora container's service context, written for the SPAS SDK build: the API
 * type only; the container hands its services out through it.
 */
package com.taobao.pandora.api.service;

public interface Context {

    Object getService(Class<?> serviceClass);
}
