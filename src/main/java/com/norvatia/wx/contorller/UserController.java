/*
 * Handles user requests under /User through UserInfoService. queryUserInfo passes its params
 * string to queryByOpenId, and upload, POST only, passes the whole servlet request with userId,
 * belongId and nickName to the service. Unlike the other controllers here, neither handler reads
 * the caller's identity from request headers.
 */
package com.norvatia.wx.contorller;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.UserInfoService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/User")
public class UserController {

    
    /**
     * 用户信息业务
     */
    @Autowired
    public UserInfoService userInfoService;


    /**
     * 查询某个用户信息
     * @param params 查询参数
     * @param request
     * @return 返回查询到的用户信息
     * @throws IOException
     */
    @RequestMapping("/queryUserInfo.do")
    public ResultJSON queryUserInfo(String params, HttpServletRequest request) throws IOException {
        // Nothing escapes this method despite the throws clause, because every Exception is caught
        // and the finally block returns, discarding any other pending throwable.
        ResultJSON resultJSON = null;
        try {
            resultJSON = userInfoService.queryByOpenId(params);
        } catch (Exception e) {
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, e);
            e.printStackTrace();
        } finally {
            return resultJSON;
        }
    }
    /**
     * 上传
     * @param userId 用户id
     * @param belongId
     * @param nickName
     * @param request
     * @return
     */
    @RequestMapping(value="/upload.do",method = RequestMethod.POST)
    public ResultJSON upload(String userId, String belongId, String nickName, HttpServletRequest request) {
        ResultJSON resultJSON = null;
        try {

            // Only userId, belongId and nickName are bound as parameters; anything else the upload
            // needs, the service must take from the request it is given.
            resultJSON = userInfoService.upload(request, userId, belongId, nickName);
        } catch (Exception e) {
            e.printStackTrace();
            // Only the message goes into the error result, unlike queryUserInfo which passes the
            // exception; getMessage can be null.
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, e.getMessage());
        } finally {
            return resultJSON;
        }

    }
}
