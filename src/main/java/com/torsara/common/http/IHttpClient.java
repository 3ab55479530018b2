package com.torsara.common.http;

import java.util.Map;

/**
 * The params map (may be null) is sent as URL query parameters.
 */
public interface IHttpClient {
    IHttpResponse get(String url, Map<String, String> params) throws HttpException;

    IHttpResponse post(String url, String body, Map<String, String> params) throws HttpException;

    IHttpResponse post(String url, String body) throws HttpException;
}
