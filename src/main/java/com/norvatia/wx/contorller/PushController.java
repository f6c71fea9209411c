/*
 * Receives push-related requests under /Push, reads the caller's id from the userId header and
 * delegates to PushService, always answering with a ResultJSON. Any exception is printed and
 * turned into a CODE_EX result, and queryCanPush accepts any HTTP method while saveBusinessData
 * accepts POST only.
 */
package com.norvatia.wx.contorller;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.PushService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Push")
public class PushController {

    @Autowired
    PushService pushService;


    /**
     * 查询是否能够推送
     * 
     * @return
     */
    @RequestMapping(value = "/queryCanPush.do")
    public ResultJSON queryCanPush(HttpServletRequest request) {
        String userId = request.getHeader("userId");

        ResultJSON resultJSON = null;
        try {
            String result = pushService.queryCanPush(userId);
            // The service answers with a string here, so it is parsed into a ResultJSON, unlike
            // saveBusinessData where the service builds the result itself.
            resultJSON = JSONTools.toResultJSON(result);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = new ResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            // A return inside finally discards any throwable still pending, so the handler returns
            // normally even if building the error result fails, leaving null.
            return resultJSON;
        }
    }


    /**
     * 保存业务数据
     * @param json
     * @param request
     * @return
     */
    @RequestMapping(value = "/saveBusinessData.do",method=RequestMethod.POST)
    public ResultJSON saveBusinessData(String json, HttpServletRequest request) {
        String userId = request.getHeader("userId");
        ResultJSON resultJSON = null;
        try {
            resultJSON = pushService.saveBusinessData(userId, json);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }
}
