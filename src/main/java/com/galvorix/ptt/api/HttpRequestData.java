/*
 * Describes one HTTP request: a type (0 for GET, 1 for POST in HttpClientUtil), the target URL,
 * query parameters and an optional multipart body. buildUrl joins the parameters onto the URL for
 * GET, and clearParams empties them once a send returns a body.
 */
package com.galvorix.ptt.api;

import com.galvorix.ptt.AppLog;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;

public final class HttpRequestData {
    public int type;
    public String url;
    private boolean cacheable = true;
    private Map params;
    private MultipartEntity body;

    public HttpRequestData() {
    }

    public HttpRequestData(int type, String url, Map params, MultipartEntity body) {
        this.type = type;
        this.url = url;
        this.params = params;
        this.body = body;
    }

    public final void disableCache() {
        cacheable = false;
    }

    public final void setBody(MultipartEntity body) {
        this.body = body;
    }

    public final String buildUrl() {
        StringBuffer queryUrl = new StringBuffer();
        queryUrl.append(url);
        if (params != null && params.size() > 0) {
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                if (queryUrl.toString().endsWith("?") || queryUrl.toString().endsWith("&"))
                    queryUrl.append(entry.getKey() + "=" + entry.getValue());
                else
                    queryUrl.append("&" + entry.getKey() + "=" + entry.getValue());
            }
        }

        AppLog.error("ptt", "url:" + queryUrl.toString());
        return queryUrl.toString();
    }

    public final MultipartEntity getBody() {
        return body;
    }

    /**
     * HttpClientUtil calls this after a send that got a body, so the caller's map is emptied. A
     * failed send keeps the params for the retry.
     */
    public final void clearParams() {
        if (params != null)
            params.clear();
    }
}
