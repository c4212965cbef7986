/*
 * Contract for a request: it supplies its HttpRequestData and turns response bytes into a result.
 */
package com.galvorix.ptt.api;

public interface RequestHandler {

    Object parseResponse(byte[] bytes);

    HttpRequestData getRequest();

}
