/*
 * AwsException with code Interrupted, thrown when a blocking wait is interrupted.
 */
package com.torsara.common.aws;

public class InterruptedAwsException extends AwsException {

    public InterruptedAwsException() {
        super("Interrupted", "The thread was interrupted.");
    }
}
