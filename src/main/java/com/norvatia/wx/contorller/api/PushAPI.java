/*
 * Accepts form-encoded push requests under /api/Push and forwards them to PushService:
 * pushOfficial and pushOfficialTemplate each pass the whole body map to the matching service
 * method and return its ResultJSON. Exceptions are printed and turned into a CODE_EX result.
 */
package com.norvatia.wx.contorller.api;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.PushService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/Push")
public class PushAPI {

    @Autowired
    public PushService pushService;


    /**
     * 公众号推送
     * @param params
     * @return
     */
    @RequestMapping(value = "/pushOfficial.do", method = RequestMethod.POST)
    public ResultJSON pushOfficial(@RequestBody MultiValueMap<String, String> params) {
        ResultJSON resultJSON = null;
        try {
            // @RequestBody with a MultiValueMap reads the form-urlencoded body, so a key may carry
            // several values and the service decides which to use.
            resultJSON = pushService.pushOfficial(params);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            // Return from finally: the handler always returns, with null if converting the
            // exception itself fails.
            return resultJSON;
        }
    }

    /**
     * 模版消息推送
     * @param params
     * @return
     */
    @RequestMapping(value = "/pushOfficialTemplate.do", method = RequestMethod.POST)
    public ResultJSON pushOfficialTemplate(@RequestBody MultiValueMap<String, String> params) {
        ResultJSON resultJSON = null;
        try {
            resultJSON = pushService.pushOfficialTemplate(params);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }
}
