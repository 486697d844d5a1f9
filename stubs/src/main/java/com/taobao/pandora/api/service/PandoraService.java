/*
 * Stand-in for the Pandora container's service API, written for the SPAS SDK build: the API type
 * only; the container (here the example or a test) calls init, start and stop.
 */
package com.taobao.pandora.api.service;

import com.taobao.pandora.common.exception.PandoraException;

public interface PandoraService {

    void init(Context context) throws PandoraException;

    void start(Context context) throws PandoraException;

    void stop(Context context) throws PandoraException;

    String getName();
}
