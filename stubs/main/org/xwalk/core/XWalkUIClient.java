/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkUIClient), a browser engine that no registry serves.
 * Only the members the project calls or overrides, with the library's nested enums.
 */
package org.xwalk.core;

public class XWalkUIClient {

    public enum ConsoleMessageType {
        DEBUG, ERROR, LOG, INFO, WARNING
    }

    public enum JavascriptMessageType {
        JAVASCRIPT_ALERT, JAVASCRIPT_CONFIRM, JAVASCRIPT_PROMPT, JAVASCRIPT_BEFOREUNLOAD
    }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                    ConsoleMessageType messageType) {
        return false;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public boolean onJavascriptModalDialog(XWalkView view, JavascriptMessageType type, String url, String message,
                                           String defaultValue, XWalkJavascriptResult result) {
        return false;
    }
}
