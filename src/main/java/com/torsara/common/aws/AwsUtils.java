/*
 * Helpers shared by the AWS clients: newException turns SDK exceptions into an AwsException with a
 * short error code, and setProxy copies the JVM proxy properties into a client configuration.
 */
package com.torsara.common.aws;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;

public class AwsUtils {

    public static AwsException newException(Exception e) {
        AwsException awsException;

        // Checked before AmazonClientException because the service exception is a subclass of it;
        // swapping the order would label every service error ClientError.
        if (e instanceof AmazonServiceException) {
            String errorCode = ((AmazonServiceException)e).getErrorCode();
            errorCode = "AWS.SimpleQueueService.NonExistentQueue".equals(errorCode) ? "QueueDoesNotExist" : errorCode;
            awsException = new AwsException(e, errorCode);
        } else if (e instanceof AmazonClientException) {
            // Wraps the underlying cause when there is one, else the client exception itself.
            Throwable cause = e.getCause();
            cause = cause == null ? e : cause;
            awsException = new AwsException(cause, "ClientError");
        } else {
            awsException = new AwsException(e, "Unknown");
        }

        return awsException;
    }

    public static void setProxy(ClientConfiguration config) {
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null && !proxyHost.isEmpty()) {
            config.setProxyHost(proxyHost);
            String proxyPort = System.getProperty("http.proxyPort");
            if (proxyPort != null && !proxyPort.isEmpty()) {
                config.setProxyPort(Integer.parseInt(proxyPort));
            }
        }
    }
}
