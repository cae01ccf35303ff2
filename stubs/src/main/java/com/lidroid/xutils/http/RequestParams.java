/* Stand-in for xUtils (com.lidroid.xutils): headers and the body of a request: form fields, files or a whole entity. */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final String charset;
    private final List<BasicHeader> headers = new ArrayList<BasicHeader>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public List<BasicHeader> getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        Charset cs = Charset.forName(charset);
        if (!fileParams.isEmpty()) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(cs);
            for (NameValuePair param : bodyParams) {
                builder.addTextBody(param.getName(), param.getValue(), ContentType.create("text/plain", cs));
            }
            for (Map.Entry<String, File> file : fileParams.entrySet()) {
                builder.addBinaryBody(file.getKey(), file.getValue());
            }
            return builder.build();
        }
        return bodyParams.isEmpty() ? null : new UrlEncodedFormEntity(bodyParams, cs);
    }
}
