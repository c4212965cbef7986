/*
 * Sends one HttpRequestData with a fresh Apache HttpClient per call. It returns the body bytes
 * only for HTTP 200. Type 0 becomes a GET on the URL built with its parameters, type 1 a POST of
 * the multipart body, and any other type sends nothing and returns null. A timeout returns the
 * one-byte "0" marker that ApiRequest treats as final, and other failures return null.
 */
package com.galvorix.ptt.api;

import com.galvorix.ptt.AppLog;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpClientUtil {
    /**
     * Null, so the check below never sets a User-Agent header.
     */
    public static final String userAgent = null;

    public static byte[] send(HttpRequestData requestData) {
        byte[] responseBody = null;
        DefaultHttpClient client = null;

        try {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);//连接超时
            HttpConnectionParams.setSoTimeout(params, 30000);//socket超时

            if (userAgent != null)
                HttpProtocolParams.setUserAgent(params, userAgent);

            client = new DefaultHttpClient(params);

            // Adds up to three automatic retries on I/O errors, but not for requests already fully
            // sent. These come on top of the three attempts ApiRequest makes.
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));

            HttpResponse response = null;

            switch (requestData.type) {
                case 0: {
                    String url = requestData.buildUrl();
                    HttpGet request = new HttpGet(url);
                    // These headers go with the GET even though it carries no entity.
                    request.setHeader("Charset", "UTF-8");
                    request.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    response = client.execute(request);
                    break;
                }
                case 1: {
                    HttpPost request = new HttpPost(requestData.url);

                    if (requestData != null) {
                        // The multipart entity is sent as set, and a null body gives a POST with
                        // no entity.
                        request.setEntity(requestData.getBody());
                    }

                    AppLog.debug("ptt", request.getRequestLine().toString());
                    response = client.execute(request);
                    break;
                }

            }


            if (response != null) {
                int httpCode = response.getStatusLine().getStatusCode();
                // Any other status, including other 2xx codes such as 204, is logged and yields
                // null.
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    responseBody = EntityUtils.toByteArray(response.getEntity());
                } else {
                    AppLog.error("ptt", "Http Rsponse Code :" + String.valueOf(httpCode));
                }
            } else {
                AppLog.error("ptt", "Http Rsponse Code :" + String.valueOf(-1));
            }

        } catch (Exception e) {
            // Only connect and socket timeouts produce the marker; a refused connection, for
            // example, is printed and returns null. The finally block still runs after this
            // return. With no body it keeps the params and shuts the client down.
            if (e instanceof ConnectTimeoutException || e instanceof SocketTimeoutException) {
                AppLog.error("ptt", "timeout");
                return "0".getBytes();
            }
            e.printStackTrace();
        } finally {
            // Params are cleared only once a body came back, so a retry sends them again.
            if (responseBody != null) {
                requestData.clearParams();
            }
            // Closes the connections this client opened.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        return responseBody;
    }
}
