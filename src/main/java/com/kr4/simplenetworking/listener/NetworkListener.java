/*
 * Base listener type; each listener supplies a string tag through getContainerTag.
 */
package com.kr4.simplenetworking.listener;

public interface NetworkListener {
    public String getContainerTag();
}
