/*
 * Relays message template pushes under /api/MessageTemplate to MessageTemplateService. The two
 * POST handlers take the same eleven request parameters, bound by name, and differ only in which
 * service method they call, one for official-account openIds and one for mini-program openIds.
 * Both return the service's raw string rather than a ResultJSON.
 */
package com.norvatia.wx.contorller.api;

import com.norvatia.wx.service.MessageTemplateService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 消息模板推送
 *
 */
@RestController
@RequestMapping("/api/MessageTemplate")
public class MessageTemplateAPI {

    @Autowired
    public MessageTemplateService messageTemplateService;


    /**
     * 推送公众号消息模板
     * @return
     */
    @RequestMapping(value = "/sendByOfficialAccountOpenId.do",method=RequestMethod.POST)
    public String sendByOfficialAccountOpenId(String userId, String templateId, String first, String keyword1,
                                              String keyword2, String keyword3, String keyword4, String keyword5, String remark, String pagePath,
                                              String toUrl) {
        // Starts as an empty string so that a failure in the service returns an empty body; the
        // exception is only printed and no error code is sent.
        String result = "";
        try {
            // Parameters not sent in the request arrive as null and are passed on unchanged.
            result = messageTemplateService.sendByOfficialAccountOpenId(userId,templateId,first,keyword1,keyword2,keyword3,keyword4,keyword5,remark,pagePath,toUrl);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }

    }

    /**
     * 推送小程序消息模板
     * @return
     */
    @RequestMapping(value = "/sendByMiniProgramOpenId.do",method=RequestMethod.POST)
    public String sendByMiniProgramOpenId(String userId, String templateId, String first, String keyword1,
                                          String keyword2, String keyword3, String keyword4, String keyword5, String remark, String pagePath,
                                          String toUrl) {
        String result = "";
        try {
            result = messageTemplateService.sendByMiniProgramOpenId(userId,templateId,first,keyword1,keyword2,keyword3,keyword4,keyword5,remark,pagePath,toUrl);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }

    }

}
