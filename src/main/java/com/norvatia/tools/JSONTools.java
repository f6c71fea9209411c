/*
 * Builds ResultJSON envelopes. One overload wraps data under the success code and message; the
 * other carries any code and message with no data.
 */
package com.norvatia.tools;

import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;

public class JSONTools {

    public static ResultJSON toResultJSON(Object data) {
        ResultJSON resultJSON = new ResultJSON(ResponseCodeMsg.CODE_SUCCESS, ResponseCodeMsg.MSG_SUCCESS);
        resultJSON.setData(data);
        return resultJSON;
    }

    public static ResultJSON toResultJSON(int code, Object message) {
        return new ResultJSON(code, message);
    }
}
