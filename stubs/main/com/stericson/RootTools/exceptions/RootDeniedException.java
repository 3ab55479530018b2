/*
 * Stand-in for RootTools: thrown when the device refuses a root shell.
 */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {

    public RootDeniedException(String message) {
        super(message);
    }
}
