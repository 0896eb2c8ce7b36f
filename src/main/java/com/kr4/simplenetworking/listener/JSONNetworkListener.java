/*
 * Receives parsed JSON results or error strings for a request ID.
 */
package com.kr4.simplenetworking.listener;

public interface JSONNetworkListener extends NetworkListener{

    public void JSONLoaded(String inRequestID, Object inProperties);
    public void JSONError(String inRequestID, String inErrorString);
}
