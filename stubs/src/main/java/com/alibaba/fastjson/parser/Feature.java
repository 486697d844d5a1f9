/*
 * Stand-in for the JSON library's parser Feature, written for the SPAS SDK build: imported by
 * ResourceOwnerCenter, no member is used.
 */
package com.alibaba.fastjson.parser;

/**
 * Holds no constants, unlike the library's Feature.
 */
public enum Feature {
}
