/*
 * Holds a parsed server reply: status code, message and JSON payload.
 */
package com.lorsara.sdk.base.util.net;

import com.google.gson.JsonObject;

public class BaseResponse {
    public int code;
    public String msg;
    public JsonObject data;
}
