/*
 * Runs one API call with up to three attempts. The constructor picks a RequestHandler by type.
 * Each doRequest attempt sends that handler's HttpRequestData through HttpClientUtil and passes
 * the bytes to the handler's parseResponse. execute repeats this until a result is non-null, the
 * attempts run out, or the timeout marker sets finished.
 */
package com.galvorix.ptt.api;

import android.content.Context;

import com.galvorix.ptt.AppLog;

public final class ApiRequest {

    private Context context;
    private boolean finished = false;

    /**
     * Type 0 gives a SimpleRequest, 1 a RawRequest built from a URL string, and 2 or 3 a
     * HistoryRequest. Any other type leaves handler null, so each attempt returns null at once.
     * requestObject must have the class that its type expects, or the cast throws
     * ClassCastException here.
     */
    public ApiRequest(int type, Object requestObject, Context context) {
        this.context = context;

        RequestHandler requestHandler = null;
        switch (type) {

            case 0:
                requestHandler = new SimpleRequest((HttpRequestData) requestObject);
                break;
            case 1:
                requestHandler = new RawRequest((String) requestObject);
                break;
            case 2:
            case 3:
                requestHandler = new HistoryRequest((HttpRequestData) requestObject);
                break;

        }
        handler = requestHandler;
    }

    private static boolean useProxy = false;

    private RequestHandler handler;

    /**
     * Returns null without parsing when there is no handler, the URL is five characters or
     * shorter, the network is down, or no body came back. A send that throws leaves data null, and
     * that null still goes to parseResponse.
     */
    private Object doRequest() {
        Object result = null;

        if (handler == null) {
            return null;
        }

        String url = handler.getRequest().url;
        if (url != null && url.length() <= 5) {
            return null;
        }

        AppLog.info("ApiConnector:" + (useProxy ? " with proxy" : "")
                + url);

        byte[] data = null;
        try {

            if (!NetworkUtil.isNetworkAvailable(context))
                return null;

            data = HttpClientUtil.send(handler.getRequest());

            if (data == null)
                return null;

            // a single "0" is returned on timeout; stop retrying
            if (data != null && data.length == "0".getBytes().length
                    && data[0] == "0".getBytes()[0]) {
                finished = true;
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // try parse response
        if (handler == null)
            return null;

        try {
            result = handler.parseResponse(data);
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public final Object execute() {
        Object result = null;
        int i = 3;
        // finished is never reset, so one timeout ends this loop. For example, a first attempt
        // that times out makes one call in total and returns null. Any later execute on the same
        // object then sends nothing.
        while (result == null && i > 0 && !this.finished) {
            result = doRequest();
            i--;
        }
        AppLog.error("ptt", "result:" + result);
        return result;
    }


}
