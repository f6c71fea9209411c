package com.norvatia.wx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class QRCodeJobsTest extends JobTest {
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    MockHttpServletRequestBuilder queryQR(String scene, String qrText) {
        return get("/QRCode/queryQR.do").header("userId", "oMiniAlice").header("os", "miniapp")
                .param("app", "meeting").param("scene", scene).param("page", "pages/room").param("qrText", qrText);
    }

    @Test
    void miniProgramCodeIsFetchedOnceAndShown() throws Exception {
        http.when(() -> HttpTools.get(anyString())).thenReturn(TOKEN);
        http.when(() -> HttpTools.postForBytes(anyString(), anyString())).thenReturn(PNG);
        String id = call(queryQR("room=12", null)).getString("data");
        assertEquals(id, call(queryQR("room=12", null)).getString("data"));
        ArgumentCaptor<String> body = ArgumentCaptor.forClass(String.class);
        http.verify(() -> HttpTools.postForBytes(eq("https://api.weixin.qq.com/wxa/getwxacodeunlimit?access_token=TOKEN"),
                body.capture()), times(1));
        JSONObject param = JSON.parseObject(body.getValue());
        assertEquals("room=12", param.getString("scene"));
        assertEquals("pages/room", param.getString("page"));
        mvc.perform(get("/QRCode/showQRCode.do").param("id", id))
                .andExpect(content().contentType("image/png")).andExpect(content().bytes(PNG));
        mvc.perform(get("/QRCode/showQRCode.do").param("id", "unknown")).andExpect(status().isNotFound());
    }

    @Test
    void qrTextIsDrawnWithoutWeChat() throws Exception {
        String id = call(queryQR(null, "hello")).getString("data");
        assertNotEquals(id, call(queryQR(null, "other")).getString("data"));
        byte[] image = mvc.perform(get("/QRCode/showQRCode.do").param("id", id)).andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(PNG, Arrays.copyOf(image, 4));
        http.verifyNoInteractions();
    }

    @Test
    void weChatErrorInPlaceOfImageFails() throws Exception {
        http.when(() -> HttpTools.get(anyString())).thenReturn(TOKEN);
        http.when(() -> HttpTools.postForBytes(contains("getwxacodeunlimit"), anyString())).thenReturn("{\"errcode\":40169}".getBytes());
        JSONObject answer = call(queryQR("", null));
        assertEquals(500, answer.getIntValue("code"));
        assertEquals(0, jdbc.queryForObject("select count(*) from qr_code", Integer.class));
    }
}
