package com.torsara.common.http;

import com.torsara.sdk.interfaces.ILog;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * HttpURLConnection client. Parameters go URL-encoded into the query string; POST bodies are JSON
 * text. Any I/O failure and any non-2xx status throws HttpException.
 */
public class AndroidHttpClient implements IHttpClient {

    private static final int DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30);

    private final ILog _log;

    public AndroidHttpClient(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public IHttpResponse get(String url, Map<String, String> params) throws HttpException {
        return request("GET", url, params, null);
    }

    @Override
    public IHttpResponse post(String url, String body, Map<String, String> params) throws HttpException {
        return request("POST", url, params, body);
    }

    @Override
    public IHttpResponse post(String url, String body) throws HttpException {
        return post(url, body, null);
    }

    private IHttpResponse request(String method, String url, Map<String, String> params, String body) throws HttpException {
        // The URL is logged without its parameters, which may hold the token.
        _log.debug("%s %s", method, url);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(withParams(url, params)).openConnection();
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Connection", "close");

            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new HttpException(String.format("%s %s answered %d", method, url, code));
            }

            final String responseBody;
            try (InputStream in = connection.getInputStream()) {
                responseBody = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            return new IHttpResponse() {
                @Override
                public String getResponseBody() {
                    return responseBody;
                }
            };
        } catch (IOException e) {
            throw new HttpException(String.format("%s %s failed: %s", method, url, e), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String withParams(String url, Map<String, String> params) throws HttpException {
        if (params == null || params.isEmpty()) {
            return url;
        }

        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.append(separator)
                        .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=');
                // A null value (e.g. no token before setup) is sent empty.
                if (param.getValue() != null) {
                    builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("UTF-8 not supported", e);
        }
        return builder.toString();
    }
}
