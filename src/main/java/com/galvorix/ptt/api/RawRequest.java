/*
 * Fetches a URL as a plain GET with no parameters and caching disabled, and returns the response
 * bytes unparsed.
 */
package com.galvorix.ptt.api;

public final class RawRequest extends ApiResponseHandler {

    public RawRequest(String url) {
        HttpRequestData httpRequestData = new HttpRequestData(
                0, url, null, null);
        httpRequestData.disableCache();
        super.setRequest(httpRequestData);
    }

    @Override
    public final Object parseResponse(byte[] bytes) {
        return bytes;
    }
}
