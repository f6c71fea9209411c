/*
 * Exposes one endpoint under /Official. It reads the caller's userId from a request header and
 * passes it to OfficialService. Any thrown exception is logged and turned into a ResultJSON with
 * code 500, whose message is the exception text.
 */
package com.norvatia.wx.contorller;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.OfficialService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Official")
public class OfficialController {

    @Autowired
    OfficialService officialService;


    /**
     * 同步公众号关注用户
     */
    @RequestMapping(value = "/showAllUsers.do")
    public ResultJSON showAllUsers(HttpServletRequest request) {
        // The id comes from the userId header, not from a parameter, so a missing header passes
        // null to the service.
        String userId = request.getHeader("userId");
        ResultJSON resultJSON = null;
        try {
            resultJSON = officialService.showAllUsers(userId);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }
}
