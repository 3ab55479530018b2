/*
 * Implements IRestClient over the injected HTTP client and Jackson mapper. Each public method
 * funnels through getResponse, which sends the request, checks the reply envelope's Success flag
 * and returns the Result node re-serialized as JSON text; the caller then maps that text to the
 * requested type or to a List of it. Server-reported failures become RestClientException carrying
 * ErrorCode and ErrorMessage, HTTP errors are wrapped in RestClientException, and JSON problems in
 * JsonParseException.
 */
package com.torsara.common.rest;

import com.torsara.common.http.HttpException;
import com.torsara.common.http.IHttpClient;
import com.torsara.common.http.IHttpResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class RestClient implements IRestClient {

    private final IHttpClient _httpClient;
    private final ObjectMapper _objectMapper;

    @Inject
    public RestClient(IHttpClient client, ObjectMapper objectMapper) {
        _httpClient = client;
        _objectMapper = objectMapper;
    }

    @Override
    public <T> T get(String url, Class<T> resultType) throws RestClientException, JsonParseException {
        // Delegates with null headers, which getResponse passes to the HTTP client unchanged.
        return get(url, resultType, null);
    }

    @Override
    public <T> T get(String url, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException {
        // A null body makes getResponse send a GET.
        String json = getResponse(url, null, headerMap);
        try {
            return _objectMapper.readValue(json, resultType);
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public <T> List<T> getList(String url, Class<T> resultType) throws RestClientException, JsonParseException {
        return getList(url, resultType, null);
    }

    @Override
    public <T> List<T> getList(String url, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException {
        String json = getResponse(url, null, headerMap);
        try {
            // Builds the List-of-resultType type at run time, since Class<T> alone cannot express
            // a generic list.
            CollectionType type = TypeFactory.defaultInstance().constructCollectionType(List.class, resultType);
            return _objectMapper.readValue(json, type);
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public <T> T post(String url, String payload, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException {
        // A non-null payload selects POST; an empty string still posts.
        String json = getResponse(url, payload, headerMap);
        try {
            return _objectMapper.readValue(json, resultType);
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }

    @Override
    public <T> List<T> postList(String url, String payload, Class<T> resultType, Map<String, String> headerMap) throws RestClientException, JsonParseException {
        String json = getResponse(url, payload, headerMap);
        try {
            CollectionType type = TypeFactory.defaultInstance().constructCollectionType(List.class, resultType);
            return _objectMapper.readValue(json, type);
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }

    // Sends a GET when body is null, a POST otherwise, and returns the "Result" node as json
    private String getResponse(String url, String body, Map<String, String> headerMap) throws RestClientException, JsonParseException {
        try {
            IHttpResponse response;
            if (body == null) {
                response = _httpClient.get(url, headerMap);
            } else {
                response = _httpClient.post(url, body, headerMap);
            }
            JsonNode rootNode = _objectMapper.readTree(response.getResponseBody());
            // When Success reads as false, the envelope's ErrorCode and ErrorMessage become a
            // RestClientException instead of a result.
            boolean success = rootNode.get("Success").asBoolean();
            if (!success) {
                String errorCode = rootNode.get("ErrorCode").asText();
                String errorMessage = rootNode.get("ErrorMessage").asText();
                throw new RestClientException(errorCode, errorMessage);
            }
            // Result is written back to text so each public method can map it to its own target
            // type; path yields a missing node rather than null when Result is absent.
            return _objectMapper.writeValueAsString(rootNode.path("Result"));
        } catch (HttpException e) {
            throw new RestClientException(e);
        } catch (JsonProcessingException e) {
            throw new JsonParseException(e);
        } catch (IOException e) {
            throw new JsonParseException(e);
        }
    }

}
