/*
 * Unchecked exception with a fixed message, declared by IWebView.loadPage.
 */
package com.torsara.sdk.interfaces;

public class InvalidWebpageException extends RuntimeException {
    public InvalidWebpageException() {
        super("Webpage is missing url or html data, so it cannot be displayed on a WebView.");
    }
}
