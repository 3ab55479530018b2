/*
 * Stand-in for Crosswalk (org.xwalk.core.ClientCertRequest), a browser engine that no registry
 * serves.
 */
package org.xwalk.core;

public interface ClientCertRequest {
    void cancel();
}
