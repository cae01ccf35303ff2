/* Stand-in for xUtils (com.lidroid.xutils): a response's status, headers and result. */
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    private final HttpResponse response;

    public ResponseInfo(HttpResponse response, T result) {
        this.response = response;
        this.result = result;
        this.statusCode = response.getStatusLine().getStatusCode();
    }

    public Header[] getHeaders(String name) {
        return response.getHeaders(name);
    }
}
