/*
 * Three network states: available, suspended and unavailable.
 */
package com.nh.tadu.enums;

public enum NetworkState {
    available,suspended,unavailable
}
