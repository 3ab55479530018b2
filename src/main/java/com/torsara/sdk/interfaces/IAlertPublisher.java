package com.torsara.sdk.interfaces;

/**
 * Can be used by the app to post, update and delete alerts through the host.
 */
public interface IAlertPublisher {
    /**
     * Returns an id that postUpdate and postDelete accept to refer to the same alert.
     */
    String post(String alert);
    void postUpdate(String id, String alert);
    void postDelete(String id);
}
