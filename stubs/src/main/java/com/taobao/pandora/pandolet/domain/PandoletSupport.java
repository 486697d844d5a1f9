/*
 * Stand-in for the Pandora container's pandolet base class, written for the SPAS SDK build: the
 * API type only; the container reads the subclass's public getters.
 */
package com.taobao.pandora.pandolet.domain;

public abstract class PandoletSupport {
}
