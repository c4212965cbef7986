/*
 * Base for request handlers that turn a raw response body into an ApiResult. The body is expected
 * as JSON with a status S and a payload R. parseResponse maps S equal to OK to success and keeps R
 * as data; otherwise it parses R for errCode and errDesc and handles codes 101 and 103 itself. The
 * static opt helpers read optional fields for subclasses.
 */
package com.galvorix.ptt.api;

import android.app.Activity;

import com.galvorix.ptt.ActivityStack;
import com.galvorix.ptt.AppLog;
import com.galvorix.ptt.app.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponseHandler implements RequestHandler {
    /**
     * Starts as an empty HttpRequestData, so getRequest returns null only if null is passed in.
     */
    private HttpRequestData request = new HttpRequestData();

    public ApiResponseHandler() {
    }

    public ApiResponseHandler(HttpRequestData request) {
        this.request = request;
    }

    /**
     * An absent key gives null instead of the exception getString would throw.
     */
    public static String optString(JSONObject json, String name) throws JSONException {
        if (json.has(name)) {
            return json.getString(name);
        }
        return null;
    }

    /**
     * Absent or empty values give 0.0; others go through Double.valueOf, so "12.5" gives 12.5,
     * while non-numeric text throws NumberFormatException, which the declared JSONException
     * doesn't cover.
     */
    public static double optDouble(JSONObject json, String name) throws JSONException {
        String doubleVal = optString(json, name);
        if (doubleVal == null || doubleVal.length() <= 0) {
            return 0.0d;
        }
        return Double.valueOf(doubleVal).doubleValue();
    }

    /**
     * Same rules as optDouble: "42" gives 42, an absent or empty value gives 0, and "4.2" throws
     * NumberFormatException.
     */
    public static long optLong(JSONObject json, String name) throws JSONException {
        String longVal = optString(json, name);
        if (longVal == null || longVal.length() <= 0) {
            return 0;
        }
        return Long.valueOf(longVal).longValue();
    }

    @Override
    public final HttpRequestData getRequest() {
        return this.request;
    }

    public final void setRequest(HttpRequestData request) {
        this.request = request;
    }

    @Override
    public Object parseResponse(byte[] data) {
        try {
            String content = new String(data, "UTF-8");
            ApiResult result = new ApiResult();
            AppLog.info(content);
            // Starts false, so every early return below reports failure unless S was OK.
            result.success = false;
            try {
                JSONObject json = new JSONObject(content);
                // Without S, the result is a failure with no data and no error fields.
                if (!json.has("S")) {
                    return result;
                }
                if (json.getString("S").equals("OK")) {
                    result.success = true;
                }
                if (!json.has("R")) {
                    return result;
                }
                // On success R is kept as a string for callers to parse.
                if (result.success) {
                    result.data = json.getString("R");
                    return result;
                }
                String errorData = json.getString("R");
                if (errorData == null || errorData.length() <= 0) {
                    return result;
                }
                // On failure R must itself be a JSON object; plain text there throws JSONException
                // and ends in the cleared result below.
                JSONObject dataJson = new JSONObject(errorData);
                if (dataJson.has("errCode")) {
                    result.errorCode = dataJson.getString("errCode");
                }
                if (dataJson.has("errDesc")) {
                    result.message = dataJson.getString("errDesc");
                }
                // Codes are acted on only when both errCode and errDesc are present; other codes,
                // such as 102, are left to the caller.
                if (result.errorCode == null || result.message == null) {
                    return result;
                }
                Activity activity = ActivityStack.currentActivity();
                // Code 101 shows a toast when an activity is on top, then logs out whether or not
                // one is.
                if (result.errorCode.equals("101")) {
                    if (activity != null) {
                        activity.runOnUiThread(new ToastTask(result));
                    }
                    AccountManager.getInstance().logout(false);
                }
                if (result.errorCode.equals("103") && activity != null) {
                    activity.runOnUiThread(new ErrorToastTask(result));
                }
                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                result.success = false;
                result.data = null;
                result.errorCode = null;
                result.message = null;
                return result;
            }
        } catch (Exception e2) {
            // Failures outside JSON parsing, such as a null body, give null instead of an
            // ApiResult, which is why callers check for null.
            e2.printStackTrace();
            return null;
        }
    }
}
