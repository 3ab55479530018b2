/*
 * Receives JSON text messages from hosted web content, parses them on the caller's thread and
 * hands each parsed message to a single background thread, where its "Action" string selects a
 * handler. Each handler reads tokens and values from the top level or from the "Payload" object
 * and forwards them to the IZoningHost. Messages with no action, an unknown action or missing
 * required values are logged and dropped. Because one worker thread runs every handler, host calls
 * happen in the order the messages were received, and after dispose new messages are ignored.
 */
package com.torsara.player.hosting.zoning;

import com.torsara.sdk.interfaces.IJavaScriptBridge;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZoningJavaScriptBridge implements IJavaScriptBridge {

    private final ILog _log;
    private final ObjectMapper _mapper;
    private final IZoningHost _host;
    /**
     * Single worker thread that keeps handler calls in order and off the thread that calls
     * receive.
     */
    private final ExecutorService _executor;

    /**
     * Volatile so a dispose on one thread is seen by receive on another without locking.
     */
    private volatile boolean _isDisposed;

    public ZoningJavaScriptBridge(IZoningHost host, ObjectMapper mapper, ILog log) {
        _host = host;
        _mapper = mapper;
        _log = log.getSubLog(this);

        _executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void receive(final String data) {
        if (_isDisposed) {
            _log.info("Disposed. Ignoring '%s'.", data);
            return;
        }

        // Parsing happens here, on the caller's thread; malformed JSON gives null, which
        // getMessage has already logged, so the message is dropped without further logging.
        final JsonNode message = getMessage(data);
        if (message == null) {
            return;
        }

        // Handle the message in the processing thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() { handleMessage(message); }
        });
    }

    private void handleMessage(JsonNode message) {
        String action = getValue(message, "Action");
        if (action == null) {
            _log.warn("No action provided. Ignoring message.");
            return;
        }

        // Matching ignores case, so "FINISH" and "finish" both map to AppFinished.
        ZoningAction zoningAction = ZoningAction.fromString(action);
        if (zoningAction == null) {
            _log.warn("Unknown action '%s'. Ignoring message.", action);
            return;
        }

        switch(zoningAction) {
            case AppError:
                onAppError(message);
            break;
            // The "finish" and "hide" actions are handled the same way, as a finished app.
            case AppFinished:
            case AppHidden:
                onAppFinished(message);
                break;
            case AppPrepared:
                onAppPrepared(message);
                break;
            case AppTransitioned:
                onAppTransitioned(message);
                break;
            case GetInitialData:
                onGetInitialData(message);
                break;
            case SetInterrupt:
                onSetCanInterrupt(message);
                break;
            case SetListener:
                onSetListener(message);
                break;
            case ReportPlay:
                onReportPlay(message);
                break;
            case GetSocialFeeds:
                onGetSocialFeeds(message);
                break;
            case GetSocialItems:
                onGetSocialItems(message);
                break;
            case GetTrigger:
                onGetTrigger(message);
                break;
            case ResourceDownloaded:
                onResourceDownloaded(message);
                break;
        }
    }

    /**
     * Unlike the payload-token handlers, the token here comes from the top-level "Token" field. A
     * missing payload or a missing ErrorMessage still reports the error, with the text "Unknown
     * error.".
     */
    private void onAppError(JsonNode message) {
        String token = getRequestToken(message);
        if (token != null) {
            String error = getPayloadValue(message, "ErrorMessage", ZoningAction.AppError);
            if (error == null) {
                error = "Unknown error.";
            }
            _host.onAppError(token, error);
        }
    }

    private void onAppFinished(JsonNode message) {
        String token = getPayloadValue(message, "Token", ZoningAction.AppFinished);
        if (token != null) {
            _host.onAppFinished(token);
        }
    }

    private void onAppPrepared(JsonNode message) {
        String token = getPayloadValue(message, "Token", ZoningAction.AppPrepared);
        if (token != null) {
            _host.onAppPrepared(token);
        }
    }

    private void onAppTransitioned(JsonNode message) {
        String token = getPayloadValue(message, "Token", ZoningAction.AppTransitioned);
        if (token != null) {
            _host.onAppTransitioned(token);
        }
    }

    /**
     * The token is read from the top level and passed on as it is, so the host receives null when
     * it is absent.
     */
    private void onGetInitialData(JsonNode message) {
        String token = getValue(message, "Token");
        _host.sendInitialData(token);
    }

    /**
     * A missing or non-boolean CanInterrupt counts as false through getBooleanValue, and the token
     * is passed on without a null check.
     */
    private void onSetCanInterrupt(JsonNode message) {
        JsonNode data = getPayload(message, ZoningAction.SetInterrupt);
        if (data != null) {
            String token = getValue(data, "Token");
            boolean canInterrupt = getBooleanValue(data, "CanInterrupt");
            _host.setCanInterrupt(token, canInterrupt);
        }
    }

    private void onSetListener(JsonNode message) {
        JsonNode data = getPayload(message, ZoningAction.SetListener);
        if (data != null) {
            String token = getValue(data, "Token");
            String eventName = getValue(data, "EventName");
            if (token != null && eventName != null) {
                _host.setListener(token, eventName);
            }
        }
    }

    /**
     * Only AssetId is required. ReferenceId and AdditionalInfo may be null, and a missing or
     * non-numeric PlayDuration becomes 0.
     */
    private void onReportPlay(JsonNode message) {
        JsonNode data = getPayload(message, ZoningAction.ReportPlay);
        if (data != null) {
            String assetId = getValue(data, "AssetId");
            String referenceId = getValue(data, "ReferenceId");
            String additionalInfo = getValue(data, "AdditionalInfo");
            int playDuration = getIntValue(data, "PlayDuration");

            if (assetId != null) {
                _host.reportPlay(assetId, referenceId, additionalInfo, playDuration);
            }
        }
    }

    /**
     * Two tokens are used here and in the next two handlers: the top-level Token identifies the
     * request, and the payload Token is passed to the host first. Both must be present.
     */
    private void onGetSocialFeeds(JsonNode message) {
        String requestToken = getRequestToken(message);
        String token = getPayloadValue(message, "Token", ZoningAction.GetSocialFeeds);
        if (requestToken != null && token != null) {
            _host.sendSocialFeeds(token, requestToken);
        }
    }

    private void onGetSocialItems(JsonNode message) {
        String requestToken = getRequestToken(message);
        String token = getPayloadValue(message, "Token", ZoningAction.GetSocialItems);
        if (requestToken != null && token != null) {
            _host.sendSocialItems(token, requestToken);
        }
    }

    private void onGetTrigger(JsonNode message) {
        String requestToken = getRequestToken(message);
        String token = getPayloadValue(message, "Token", ZoningAction.GetTrigger);
        if (requestToken != null && token != null) {
            _host.sendTrigger(token, requestToken);
        }
    }

    /**
     * When a State object is present, its AssetId and ProviderId are sent instead of the payload's
     * AssetId; otherwise the payload AssetId is sent with no provider. Exceptions from the host
     * are logged and not propagated out of the worker task.
     */
    private void onResourceDownloaded(JsonNode message) {
        JsonNode data = getPayload(message, ZoningAction.ResourceDownloaded);
        if (data != null) {
            try {
                String appId = getValue(data, "AppId");
                String assetId = getValue(data, "AssetId");
                JsonNode state = data.get("State");
                if (state != null) {
                    _host.onResourceDownloaded(appId, getValue(state, "AssetId"), getValue(state, "ProviderId"));
                } else {
                    _host.onResourceDownloaded(appId, assetId, null);
                }
            } catch (Exception exc) {
                _log.exception(exc, "onResourceDownloaded");
            }
        }
    }

    /**
     * Logs when the top-level Token is missing but still returns null, so each caller decides
     * whether to skip.
     */
    private String getRequestToken(JsonNode message) {
        String token = getValue(message, "Token");
        if (token == null) {
            _log.warn("No request token.");
        }
        return token;
    }

    private JsonNode getPayload(JsonNode message, ZoningAction action) {
        JsonNode payload = message.get("Payload");
        if (payload == null) {
            _log.warn("No payload for '%s'.", action.getText());
        }
        return payload;
    }

    /**
     * A missing payload is logged as a warning by getPayload, while a payload that lacks the
     * property is logged as an error. Null is returned in both cases.
     */
    private String getPayloadValue(JsonNode message, String property, ZoningAction action) {
        String value = null;
        JsonNode payload = getPayload(message, action);
        if (payload != null) {
            value = getValue(payload, property);
            if (value == null) {
                _log.error("No property '%s' in payload for '%s'.", property, action.getText());
            }
        }
        return value;
    }

    /**
     * Any parse failure from Jackson is logged and turned into null.
     */
    private JsonNode getMessage(String data) {
        try {
            return _mapper.readTree(data);
        } catch(Exception exc) {
            _log.exception(exc, "getMessage");
        }
        return null;
    }

    /**
     * textValue gives null for non-text nodes, so a number in the field reads as missing; for
     * example {"Token": 5} yields null.
     */
    private static String getValue(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value != null ? value.textValue() : null;
    }

    /**
     * A missing field gives 0, and Jackson's intValue also gives 0 for non-numeric nodes.
     */
    private static int getIntValue(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value != null ? value.intValue() : 0;
    }

    /**
     * True only if the field is present and is a JSON boolean true; the string "true" reads as
     * false.
     */
    private static boolean getBooleanValue(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value != null && value.booleanValue();
    }

    /**
     * shutdown lets messages already queued finish but accepts no new tasks, and the flag stops
     * receive from queuing more.
     */
    @Override
    public void dispose() {
        _isDisposed = true;
        _executor.shutdown();
    }

    /**
     * Maps wire action strings to handlers; each text is unique, so the linear scan in fromString
     * finds at most one match.
     */
    private enum ZoningAction {
        AppError("app-error"),
        AppFinished("finish"),
        AppHidden("hide"),
        AppPrepared("app-prepared"),
        AppTransitioned("app-transitioned"),
        GetInitialData("get-initial-data"),
        GetSocialFeeds("get-social-feeds"),
        GetSocialItems("get-social-items"),
        GetTrigger("get-trigger"),
        ReportPlay("report-play"),
        ResourceDownloaded("resource-downloaded"),
        SetInterrupt("set-interrupt"),
        SetListener("set-listener");

        private final String _text;

        private ZoningAction(String text) {
            _text = text;
        }

        public String getText() {
            return _text;
        }

        /**
         * Returns null for unknown or null text, since equalsIgnoreCase(null) is false.
         */
        public static ZoningAction fromString(String text) {
            for (ZoningAction c : ZoningAction.values()) {
                if (c._text.equalsIgnoreCase(text)) {
                    return c;
                }
            }
            return null;
        }
    }
}
