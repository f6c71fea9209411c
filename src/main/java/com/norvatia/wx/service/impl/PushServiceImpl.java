/*
 * Implements pushes by combining mini-program users, official-account followers, scheduled push
 * rows and stored templates. queryCanPush links a mini-program user to its official-account record
 * through unionId. saveBusinessData upserts one scheduled row per user and template. Both push
 * methods hand the actual send to MessageTemplateService; the template variant fills its fixed
 * fields from a stored PushTemplateOfficial.
 */
package com.norvatia.wx.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.PushSubscribeMiniMapper;
import com.norvatia.wx.mapper.PushTemplateOfficialMapper;
import com.norvatia.wx.mapper.UserMiniProgramMapper;
import com.norvatia.wx.mapper.UserOfficialAccountMapper;
import com.norvatia.wx.model.PushSubscribeMini;
import com.norvatia.wx.model.PushTemplateOfficial;
import com.norvatia.wx.model.UserMiniProgram;
import com.norvatia.wx.model.UserOfficialAccount;
import com.norvatia.wx.service.MessageTemplateService;
import com.norvatia.wx.service.PushService;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;

@Service
public class PushServiceImpl implements PushService {
    @Autowired
    UserMiniProgramMapper userMiniProgramMapper;
    @Autowired
    UserOfficialAccountMapper userOfficialAccountMapper;
    @Autowired
    PushSubscribeMiniMapper pushSubscribeMiniMapper;
    @Autowired
    PushTemplateOfficialMapper pushTemplateOfficialMapper;
    @Autowired
    MessageTemplateService messageTemplateService;

    @Override
    public String queryCanPush(String userId) {
        // userId is looked up as a mini-program openId; if no such user exists, the answer is "0".
        UserMiniProgram userMiniProgram = userMiniProgramMapper.selectByOpenIdOne(userId);
        if (userMiniProgram == null) {
            return "0";
        }
        UserOfficialAccount userOfficialAccount = userOfficialAccountMapper.selectByUnionIdOne(userMiniProgram.getUnionId());
        // Answers "1" only when a follower row exists and its subscribe equals "1"; a missing row
        // or subscribe "0" gives "0".
        return userOfficialAccount != null && "1".equals(userOfficialAccount.getSubscribe()) ? "1" : "0";
    }

    @Override
    public ResultJSON saveBusinessData(String userId, String json) {
        // json must be JSON object text; templateId, together with userId, selects the existing
        // row, so a user keeps at most one row per template.
        JSONObject jsonObject = JSON.parseObject(json);
        String templateId = jsonObject.getString("templateId");
        PushSubscribeMini pushSubscribeMini = pushSubscribeMiniMapper.selectByUserTemplate(userId, templateId);
        boolean exists = pushSubscribeMini != null;
        if (!exists) {
            pushSubscribeMini = new PushSubscribeMini();
            pushSubscribeMini.setTousername(userId);
            pushSubscribeMini.setTemplateid(templateId);
        }
        // These fields are overwritten on insert and on update alike, so saving again replaces
        // appName, all five values and pushTime.
        pushSubscribeMini.setAppName(jsonObject.getString("appName"));
        pushSubscribeMini.setValue1(jsonObject.getString("value1"));
        pushSubscribeMini.setValue2(jsonObject.getString("value2"));
        pushSubscribeMini.setValue3(jsonObject.getString("value3"));
        pushSubscribeMini.setValue4(jsonObject.getString("value4"));
        pushSubscribeMini.setValue5(jsonObject.getString("value5"));
        pushSubscribeMini.setPushTime(jsonObject.getDate("pushTime"));
        // pushFlag is reset to "0" and addTime to now on every save, including updates of an
        // existing row.
        pushSubscribeMini.setPushFlag("0");
        pushSubscribeMini.setAddTime(new Date());
        // The exists flag, captured before any field changed, decides between updating by primary
        // key and inserting a new row.
        if (exists) {
            pushSubscribeMiniMapper.updateByPrimaryKey(pushSubscribeMini);
        } else {
            pushSubscribeMiniMapper.insert(pushSubscribeMini);
        }
        return JSONTools.toResultJSON(pushSubscribeMini);
    }

    @Override
    public ResultJSON pushOfficial(MultiValueMap<String, String> params) throws Exception {
        // Sends through sendByMiniProgramOpenId with every field taken from request parameters;
        // getFirst returns null for a missing key, so an absent field passes null.
        String result = messageTemplateService.sendByMiniProgramOpenId(params.getFirst("userId"), params.getFirst("templateId"),
                params.getFirst("first"), params.getFirst("keyword1"), params.getFirst("keyword2"), params.getFirst("keyword3"),
                params.getFirst("keyword4"), params.getFirst("keyword5"), params.getFirst("remark"), params.getFirst("pagePath"),
                params.getFirst("toUrl"));
        // The send result string becomes the data of a success envelope.
        return JSONTools.toResultJSON(result);
    }

    @Override
    public ResultJSON pushOfficialTemplate(MultiValueMap<String, String> params) throws Exception {
        // An unknown templateId answers code 500 with a not-found message instead of throwing.
        PushTemplateOfficial template = pushTemplateOfficialMapper.selectByTemplateId(params.getFirst("templateId"));
        if (template == null) {
            return JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, "未找到模板");
        }
        // Only userId and the five keywords come from the request; first, remark, pagePath and url
        // come from the stored template, and its own templateId is used.
        String result = messageTemplateService.sendByMiniProgramOpenId(params.getFirst("userId"), template.getTemplateId(),
                template.getFirst(), params.getFirst("keyword1"), params.getFirst("keyword2"), params.getFirst("keyword3"),
                params.getFirst("keyword4"), params.getFirst("keyword5"), template.getRemark(), template.getPagePath(),
                template.getUrl());
        return JSONTools.toResultJSON(result);
    }
}
