/*
 * Plain holder for a call's outcome: success flag, error code, message and payload.
 */
package com.galvorix.ptt.api;

public final class ApiResult {
    public boolean success = false;
    public String errorCode = null;
    public String message = null;
    public Object data = null;
}
