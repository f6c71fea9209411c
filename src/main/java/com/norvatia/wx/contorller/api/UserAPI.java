/*
 * Offers user lookups under /api/User backed by UserInfoService. queryOneByOpenId is GET only and
 * takes a single openId query parameter, while queryByOpenIds and queryPageUserInfo are POST only
 * and pass the whole form body as a MultiValueMap to the service. Each returns the service's
 * ResultJSON or a CODE_EX result built from the exception.
 */
package com.norvatia.wx.contorller.api;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.UserInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 公用接口
 *
 */
@RestController
@RequestMapping("/api/User")
public class UserAPI {

    @Autowired
    public UserInfoService userInfoService;


    /**
     * 查询某人信息
     * @param openId
     * @return
     */
    @RequestMapping(value = "/queryOneByOpenId.do", method = RequestMethod.GET)
    public ResultJSON queryOneByOpenId(String openId) {

        ResultJSON resultJSON = null;
        try {
            // Calls queryOneByOpenId, a different service method from the queryByOpenId used by
            // the /User controller; a missing openId parameter arrives as null.
            resultJSON = userInfoService.queryOneByOpenId(openId);

        } catch (Exception e) {
            e.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, e);
        } finally {
            return resultJSON;
        }
    }

    /**
     * 根据openids查询用户的信息
     * @param params
     * @return
     */
    @RequestMapping(value = "/queryByOpenIds.do", method = RequestMethod.POST)
    public ResultJSON queryByOpenIds(@RequestBody MultiValueMap<String, String> params){

        ResultJSON resultJSON = null;
        try {
            // A MultiValueMap keeps every value sent for a repeated key; how keys are read,
            // including any paging values for queryPageUserInfo, is left to the service.
            resultJSON = userInfoService.queryByOpenIds(params);
        } catch (Exception e) {
            e.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, e);
        } finally {
            return resultJSON;
        }

    }

    /**
     * 分页查询用户信息
     * @param params
     * @return
     */
    @RequestMapping(value = "/queryPageUserInfo.do", method = RequestMethod.POST)
    public ResultJSON queryPageUserInfo(@RequestBody MultiValueMap<String, String> params){

        ResultJSON resultJSON = null;
        try {
            resultJSON = userInfoService.queryPageUserInfo(params);
        } catch (Exception e) {
            e.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, e);
        } finally {
            // Returning in finally hides any exception thrown while building the error result, so
            // the caller gets null instead.
            return resultJSON;
        }

    }
}
