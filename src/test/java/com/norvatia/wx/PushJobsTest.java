package com.norvatia.wx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class PushJobsTest extends JobTest {
    static final String SEND = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=TOKEN";
    static final String OK = "{\"errcode\":0,\"errmsg\":\"ok\"}";

    @BeforeEach
    void weChatAnswers() {
        http.when(() -> HttpTools.get(anyString())).thenReturn(TOKEN);
        http.when(() -> HttpTools.post(anyString(), anyString())).thenReturn(OK);
    }

    JSONObject sent(int times) {
        ArgumentCaptor<String> body = ArgumentCaptor.forClass(String.class);
        http.verify(() -> HttpTools.post(eq(SEND), body.capture()), times(times));
        return JSON.parseObject(body.getValue());
    }

    @Test
    void sendByOfficialAccountOpenIdSendsTheTemplateAndReusesTheToken() throws Exception {
        for (int i = 0; i < 2; i++) {
            mvc.perform(post("/api/MessageTemplate/sendByOfficialAccountOpenId.do").param("userId", "oOfficialAlice")
                    .param("templateId", "T1").param("keyword1", "k1").param("pagePath", "pages/a")).andExpect(content().string(OK));
        }
        JSONObject message = sent(2);
        assertEquals("oOfficialAlice", message.getString("touser"));
        assertEquals("T1", message.getString("template_id"));
        assertEquals("k1", message.getJSONObject("data").getJSONObject("keyword1").getString("value"));
        assertEquals("pages/a", message.getJSONObject("miniprogram").getString("pagepath"));
        http.verify(() -> HttpTools.get(anyString()), times(1));
        http.when(() -> HttpTools.post(anyString(), anyString())).thenThrow(new IOException("WeChat is down"));
        mvc.perform(post("/api/MessageTemplate/sendByOfficialAccountOpenId.do").param("userId", "oOfficialAlice")
                .param("templateId", "T1")).andExpect(content().string(""));
    }

    @Test
    void sendByMiniProgramOpenIdReachesTheFollowerOrSaysWhoIsMissing() throws Exception {
        mvc.perform(post("/api/MessageTemplate/sendByMiniProgramOpenId.do").param("userId", "oMiniAlice").param("templateId", "T1"))
                .andExpect(content().string(OK));
        assertEquals("oOfficialAlice", sent(1).getString("touser"));
        mvc.perform(post("/api/MessageTemplate/sendByMiniProgramOpenId.do").param("userId", "oMiniCarol").param("templateId", "T1"))
                .andExpect(content().string("未找到公众号用户"));
        mvc.perform(post("/api/MessageTemplate/sendByMiniProgramOpenId.do").param("userId", "oUnknown").param("templateId", "T1"))
                .andExpect(content().string("未找到小程序用户"));
        http.when(() -> HttpTools.post(anyString(), anyString())).thenThrow(new IOException("WeChat is down"));
        mvc.perform(post("/api/MessageTemplate/sendByMiniProgramOpenId.do").param("userId", "oMiniAlice").param("templateId", "T1"))
                .andExpect(content().string(""));
    }

    @Test
    void queryCanPushOnlyForFollowers() throws Exception {
        assertEquals("1", call(get("/Push/queryCanPush.do").header("userId", "oMiniAlice")).getString("data"));
        assertEquals("0", call(get("/Push/queryCanPush.do").header("userId", "oMiniCarol")).getString("data"));
    }

    @Test
    void saveBusinessDataKeepsOneRowPerTemplate() throws Exception {
        for (String value : new String[] {"a", "b"}) {
            call(post("/Push/saveBusinessData.do").header("userId", "oMiniAlice").param("json",
                    "{\"appName\":\"meeting\",\"templateId\":\"T2\",\"value1\":\"" + value + "\",\"pushTime\":\"2026-12-20 10:00:00\"}"));
        }
        assertEquals("b", jdbc.queryForObject("select group_concat(value1) from push_subscribe_mini where tousername = 'oMiniAlice'"
                + " and templateid = 'T2' and push_flag = '0' and push_time = '2026-12-20 10:00:00'", String.class));
    }

    @Test
    void pushOfficialSendsToTheFollower() throws Exception {
        JSONObject answer = call(form("/api/Push/pushOfficial.do", "userId=oMiniAlice&templateId=T3&first=f&remark=r"));
        assertEquals(OK, answer.getString("data"));
        JSONObject message = sent(1);
        assertEquals("oOfficialAlice", message.getString("touser"));
        assertEquals("r", message.getJSONObject("data").getJSONObject("remark").getString("value"));
    }

    @Test
    void pushOfficialTemplateTakesTheStoredTemplate() throws Exception {
        call(form("/api/Push/pushOfficialTemplate.do", "userId=oMiniAlice&templateId=TPL_MEETING&keyword1=k"));
        JSONObject message = sent(1);
        assertEquals("TPL_MEETING", message.getString("template_id"));
        assertEquals("请准时参加", message.getJSONObject("data").getJSONObject("remark").getString("value"));
        assertEquals("pages/meeting/detail", message.getJSONObject("miniprogram").getString("pagepath"));
        assertEquals(500, call(form("/api/Push/pushOfficialTemplate.do", "userId=oMiniAlice&templateId=NONE")).getIntValue("code"));
    }
}
