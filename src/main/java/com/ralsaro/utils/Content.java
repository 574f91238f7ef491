/*
 * Marker interface with no members for implementers to provide.
 */
package com.ralsaro.utils;

public interface Content {

}
