/*
 * A response envelope of code, message and payload; the constructor stringifies any message, so an
 * exception becomes its toString text.
 */
package com.norvatia.tools.model.common;

import lombok.Data;

@Data
public class ResultJSON {
    private int code;
    private String msg;
    private Object data;

    public ResultJSON(int code, Object msg) {
        this.code = code;
        this.msg = String.valueOf(msg);
    }
}
