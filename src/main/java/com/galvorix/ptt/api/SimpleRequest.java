/*
 * Wraps HttpRequestData without overriding anything, so all parsing is inherited from
 * ApiResponseHandler.
 */
package com.galvorix.ptt.api;

public final class SimpleRequest extends ApiResponseHandler {

    public SimpleRequest(HttpRequestData dataSource) {
        super(dataSource);
    }


}
