/*
 * Builds the HttpRequestData used by the loader's ApiRequest: setUrl stores the address and
 * setParams turns a map of string pairs into a UTF-8 multipart body.
 */
package com.galvorix.ptt.chat2;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import com.galvorix.ptt.api.HttpRequestData;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

public final class RequestBuilder {
    private HttpRequestData request;

    public RequestBuilder() {
        this.request = new HttpRequestData();
    }

    public final HttpRequestData getRequest() {
        return this.request;
    }

    public final void setUrl(String url) {
        this.request.url = url;
    }


    @SuppressWarnings("unchecked")
    public final void setParams(Map params) {
        // type becomes 1 before the body is built, so it stays 1 even when building fails and
        // setBody is never called.
        this.request.type = 1;
        try {

            MultipartEntity multipartEntity = new MultipartEntity();
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Keys and values are cast to String; a non-String entry throws
                // ClassCastException, which the catch below prints before returning.
                multipartEntity.addPart((String) entry.getKey(), new StringBody(
                        (String) entry.getValue(), Charset.forName("UTF-8")));
            }
            this.request.setBody(multipartEntity);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

}
