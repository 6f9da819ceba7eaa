/*
 * Replacement for the okhttputils library (not served): what GET and form POST requests share.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected final Headers.Builder headers = new Headers.Builder();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T addHeader(String name, String value) {
        // Repeated names add repeated headers here; okhttputils stores headers in a map, so the
        // later value wins.
        headers.add(name, value);
        return (T) this;
    }

    public T addParams(String name, String value) {
        params.put(name, value);
        return (T) this;
    }

    protected abstract Request buildRequest();

    public RequestCall build() {
        return new RequestCall(buildRequest());
    }
}
