package com.norvatia.wx;

import static org.mockito.Mockito.mockStatic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;
import com.norvatia.wx.tools.WechatTools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockito.MockedStatic;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The running service over the tests' database, with the run's seed and WeChat (HttpTools) mocked.
 */
@SpringBootTest(properties = {"spring.datasource.url=jdbc:mariadb://localhost:3306/wx_test", "wx.upload-path=target/upload"})
@AutoConfigureMockMvc
@Sql({"/truncate.sql", "file:stubs/seed.sql"})
public abstract class JobTest {
    static final String TOKEN = "{\"access_token\":\"TOKEN\",\"expires_in\":\"7200\"}";
    static final KeyPair MERCHANT_KEY;

    static {
        try {
            MERCHANT_KEY = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            Path pem = Files.createTempFile("merchant", ".pem");
            Files.writeString(pem, "-----BEGIN PRIVATE KEY-----\n"
                    + Base64.getMimeEncoder().encodeToString(MERCHANT_KEY.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
            WechatTools.PRIVATE_KEY = pem.toString();
            WechatTools.MCHID = "1900000001";
            WechatTools.apiV3Key = "TestApiV3Key0123456789abcdefghij";
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    JdbcTemplate jdbc;
    MockedStatic<HttpTools> http;

    @BeforeEach
    void mockWeChat() {
        http = mockStatic(HttpTools.class);
    }

    @AfterEach
    void closeWeChat() {
        http.close();
    }

    JSONObject call(MockHttpServletRequestBuilder request) throws Exception {
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    static MockHttpServletRequestBuilder form(String url, String body) {
        return MockMvcRequestBuilders.post(url).contentType(MediaType.APPLICATION_FORM_URLENCODED).content(body);
    }
}
