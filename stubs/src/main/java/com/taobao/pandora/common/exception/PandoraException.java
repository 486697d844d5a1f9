/*
 * Stand-in for the Pandora container's checked exception, written for the SPAS SDK build.
 */
package com.taobao.pandora.common.exception;

public class PandoraException extends Exception {
}
