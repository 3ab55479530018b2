/*
 * Typed REST calls that GET or POST a URL, optionally with headers, and map the JSON reply to one
 * object or a list of the given class, throwing RestClientException or JsonParseException on
 * failure.
 */
package com.torsara.common.rest;

import java.util.List;
import java.util.Map;

public interface IRestClient {

    <T> T get(String url, Class<T> resultType) throws RestClientException, JsonParseException;

    <T> T get(String url, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException;

    <T> List<T> getList(String url, Class<T> resultType) throws RestClientException, JsonParseException;

    <T> List<T> getList(String url, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException;

    <T> T post(String url, String payload, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException;

    <T> List<T> postList(String url, String payload, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException;

}
