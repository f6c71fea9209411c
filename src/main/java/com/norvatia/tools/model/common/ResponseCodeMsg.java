/*
 * Status code and message constants used to fill ResultJSON envelopes.
 */
package com.norvatia.tools.model.common;

public class ResponseCodeMsg {
    public static final int CODE_SUCCESS = 200;
    public static final String MSG_SUCCESS = "success";
    public static final int CODE_EX = 500;
}
