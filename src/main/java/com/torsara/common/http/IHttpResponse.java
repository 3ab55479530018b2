package com.torsara.common.http;

public interface IHttpResponse {
    String getResponseBody();
}
