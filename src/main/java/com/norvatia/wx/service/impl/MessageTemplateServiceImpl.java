/*
 * Builds WeChat official-account template messages and posts them to the template send endpoint,
 * returning the raw reply text. Both methods fill the same MessageTemplate shape: the recipient,
 * the template id, a MessageDate in which each non-empty text argument becomes a ValueColor using
 * the shared color field, an optional mini program link and an optional URL. The message is then
 * serialised with fastjson. sendByOfficialAccountOpenId sends straight to the id it is given.
 * sendByMiniProgramOpenId first maps a mini program open id to the official account open id
 * through the stored union id.
 */
package com.norvatia.wx.service.impl;

import com.alibaba.fastjson.JSON;
import com.norvatia.tools.HttpTools;
import com.norvatia.wx.mapper.UserMiniProgramMapper;
import com.norvatia.wx.mapper.UserOfficialAccountMapper;
import com.norvatia.wx.model.MessageTemplate.MessageDate;
import com.norvatia.wx.model.MessageTemplate.MessageTemplate;
import com.norvatia.wx.model.MessageTemplate.Miniprogram;
import com.norvatia.wx.model.MessageTemplate.ValueColor;
import com.norvatia.wx.model.UserMiniProgram;
import com.norvatia.wx.model.UserOfficialAccount;
import com.norvatia.wx.service.MessageTemplateService;
import com.norvatia.wx.tools.AccessTokenTools;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("MessageTemplateService")
public class MessageTemplateServiceImpl implements MessageTemplateService {
    @Autowired
    UserOfficialAccountMapper userOfficialAccountMapper;
    @Autowired
    UserMiniProgramMapper userMiniProgramMapper;

    /**
     * One colour is applied to every data field of every message, so changing it changes the text
     * colour for both methods.
     */
    String color="#173177";




    /**
     * userId must already be an official account open id, because it goes into touser unchanged. A
     * null or empty text argument leaves that data field unset, and fastjson by default leaves
     * null properties out of the JSON.
     */
    @Override
    public String sendByOfficialAccountOpenId(String userId,String templateId,String first, String keyword1, String keyword2,
                                              String keyword3, String keyword4, String keyword5,String remark,String pagePath,String toUrl) throws Exception {
        // A fresh token is fetched on each call and appended to the URL as a query parameter.
        String accessToken= AccessTokenTools.getAccessToken();
        String url="https://api.weixin.qq.com/cgi-bin/message/template/send?access_token="+accessToken;

        MessageTemplate messageTemplate = new MessageTemplate();
        messageTemplate.setTouser(userId);
        messageTemplate.setTemplate_id(templateId);
        MessageDate data=new MessageDate();
        if (StringUtils.isNotEmpty(first)){
            data.setFirst(new ValueColor(first,color));
        }
        if (StringUtils.isNotEmpty(keyword1)){
            data.setKeyword1(new ValueColor(keyword1,color));
        }
        if (StringUtils.isNotEmpty(keyword2)){
            data.setKeyword2(new ValueColor(keyword2,color));
        }
        if (StringUtils.isNotEmpty(keyword3)){
            data.setKeyword3(new ValueColor(keyword3,color));
        }
        if (StringUtils.isNotEmpty(keyword4)){
            data.setKeyword4(new ValueColor(keyword4,color));
        }
        if (StringUtils.isNotEmpty(keyword5)){
            data.setKeyword5(new ValueColor(keyword5,color));
        }
        if(StringUtils.isNotEmpty(remark)) {
            data.setRemark(new ValueColor(remark, color));
        }
        messageTemplate.setData(data);

        // The mini program link always uses the fixed app id from AccessTokenTools, and only the
        // page path comes from the caller. The page path and the URL are checked separately, so
        // both can be set on the same message.
        if (StringUtils.isNotEmpty(pagePath)){
            Miniprogram miniprogram=new Miniprogram();
            miniprogram.setAppid(AccessTokenTools.MINIPROGRAM_APPID);
            miniprogram.setPath(pagePath);
            messageTemplate.setMiniprogram(miniprogram);
        }
        if (StringUtils.isNotEmpty(toUrl)){
            messageTemplate.setUrl(toUrl);
        }

        String param= JSON.toJSONString(messageTemplate);

        // The result of the post is returned unparsed, so callers must read the reply text to see
        // whether the send succeeded.
        return HttpTools.post(url,param);
    }

    /**
     * userId here is a mini program open id. If either lookup fails, the method returns a fixed
     * message and no token is fetched and no request is sent.
     */
    @Override
    public String sendByMiniProgramOpenId(String userId,String templateId,String first, String keyword1, String keyword2, String keyword3, String keyword4, String keyword5,String remark,String pagePath,String toUrl) throws Exception {
        String result="";
        // resolve the official account user through the mini program user's union id
        UserMiniProgram userMiniProgram=userMiniProgramMapper.selectByOpenIdOne(userId);
        if(userMiniProgram!=null) {
            String unionId=userMiniProgram.getUnionId();
            // The union id ties the two records together, and the official account record's own
            // open id, not the caller's id, becomes the recipient.
            UserOfficialAccount userOfficialAccount=userOfficialAccountMapper.selectByUnionIdOne(unionId);
            if(userOfficialAccount!=null) {
                String accessToken = AccessTokenTools.getAccessToken();
                String url = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=" + accessToken;

                MessageTemplate messageTemplate = new MessageTemplate();
                messageTemplate.setTouser(userOfficialAccount.getOpenid());
                messageTemplate.setTemplate_id(templateId);
                MessageDate data = new MessageDate();
                if (StringUtils.isNotEmpty(first)) {
                    data.setFirst(new ValueColor(first, color));
                }
                if (StringUtils.isNotEmpty(keyword1)) {
                    data.setKeyword1(new ValueColor(keyword1, color));
                }
                if (StringUtils.isNotEmpty(keyword2)) {
                    data.setKeyword2(new ValueColor(keyword2, color));
                }
                if (StringUtils.isNotEmpty(keyword3)) {
                    data.setKeyword3(new ValueColor(keyword3, color));
                }
                if (StringUtils.isNotEmpty(keyword4)) {
                    data.setKeyword4(new ValueColor(keyword4, color));
                }
                if (StringUtils.isNotEmpty(keyword5)) {
                    data.setKeyword5(new ValueColor(keyword5, color));
                }
                if(StringUtils.isNotEmpty(remark)) {
                    data.setRemark(new ValueColor(remark, color));
                }
                messageTemplate.setData(data);

                if (StringUtils.isNotEmpty(pagePath)){
                    Miniprogram miniprogram=new Miniprogram();
                    miniprogram.setAppid(AccessTokenTools.MINIPROGRAM_APPID);
                    miniprogram.setPath(pagePath);
                    messageTemplate.setMiniprogram(miniprogram);
                }
                if (StringUtils.isNotEmpty(toUrl)){
                    messageTemplate.setUrl(toUrl);
                }

                String param = JSON.toJSONString(messageTemplate);

                result = HttpTools.post(url, param);
            }else{
                // This is a fixed message saying that no official account user matched the union
                // id. It comes back through the same String return as an API reply, so callers can
                // only tell the two apart by content.
                result="未找到公众号用户";
            }
        }else{
            // This is a fixed message saying that no mini program user matched the given open id.
            result="未找到小程序用户";
        }

        return result;
    }


}
