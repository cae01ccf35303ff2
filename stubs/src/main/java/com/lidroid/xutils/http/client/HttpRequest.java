/* Stand-in for xUtils (com.lidroid.xutils): the request methods HttpUtils.send takes. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        /**
         * Only two of xUtils' methods.
         */
        GET, POST
    }
}
