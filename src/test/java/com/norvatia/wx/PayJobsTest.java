package com.norvatia.wx;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyMap;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;
import com.norvatia.wx.tools.WechatTools;

import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.http.MediaType;

/**
 * WeChat Pay and the orders it makes.
 */
class PayJobsTest extends JobTest {
    static final String QUERY_ANSWER = "{\"appid\":\"wxminiapp0001\",\"mchid\":\"1900000001\",\"out_trade_no\":\"N2\","
            + "\"trade_state\":\"NOTPAY\",\"amount\":{\"total\":3000,\"payer_total\":0,\"currency\":\"CNY\"},\"payer\":{\"openid\":\"oMiniAlice\"}}";

    void orders() {
        jdbc.update("insert into WX_ORDER (id, order_no, open_id, add_time, success_flag, description) values"
                + " ('o1', 'N1', 'oMiniAlice', now(), '1', 'd'), ('o2', 'N2', 'oMiniAlice', now(), '0', 'd'),"
                + " ('o3', 'N3', 'oMiniAlice', now() - interval 1 hour, '0', 'd'), ('o4', 'N4', 'oMiniCarol', now(), '0', 'd')");
    }

    @Test
    void buyStoresUnpaidNumberedOrdersAndAnswersTheSignedPayment() throws Exception {
        http.when(() -> HttpTools.post(anyString(), anyString(), anyMap())).thenReturn("{\"prepay_id\":\"wx1\"}");
        JSONObject pay = null;
        for (int i = 1; i <= 2; i++) {
            pay = call(post("/Pay/buy.do").header("userId", "oMiniAlice").header("os", "miniapp")
                    .param("name", "year").param("price", "19.99").param("app", "meeting")).getJSONObject("data");
            Map<String, Object> order = jdbc.queryForMap("select * from WX_ORDER where id = ?", pay.getString("orderId"));
            assertEquals("0", order.get("success_flag"));
            assertTrue(order.get("order_no").toString().endsWith("100000000" + i));
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(MERCHANT_KEY.getPublic());
        verifier.update((pay.getString("appId") + "\n" + pay.getString("timeStamp") + "\n" + pay.getString("nonceStr") + "\n"
                + pay.getString("package") + "\n").getBytes(UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(pay.getString("paySign"))));
        assertEquals("prepay_id=wx1", pay.getString("package"));

        ArgumentCaptor<String> body = ArgumentCaptor.forClass(String.class);
        ArgumentCaptor<Map<String, String>> headers = ArgumentCaptor.forClass(Map.class);
        http.verify(() -> HttpTools.post(eq("https://api.mch.weixin.qq.com/v3/pay/transactions/jsapi"), body.capture(), headers.capture()),
                times(2));
        JSONObject order = JSON.parseObject(body.getValue());
        assertEquals("wxminiapp0001", order.getString("appid"));
        assertEquals(1999, order.getJSONObject("amount").getIntValue("total"));
        assertEquals("oMiniAlice", order.getJSONObject("payer").getString("openid"));
        assertTrue(headers.getValue().get("Authorization").startsWith("WECHATPAY2-SHA256-RSA2048 mchid=\"1900000001\""));

        assertEquals("wxofficial0001", call(post("/Pay/buy.do").header("userId", "oMiniAlice").header("os", "offcial")
                .param("name", "year").param("price", "30").param("app", "meeting")).getJSONObject("data").getString("appId"));
        http.when(() -> HttpTools.post(anyString(), anyString(), anyMap())).thenReturn("{\"code\":\"PARAM_ERROR\"}");
        assertEquals("订单提交失败", call(post("/Pay/buy.do").header("userId", "oMiniAlice").header("os", "miniapp")
                .param("name", "year").param("price", "30").param("app", "meeting")).getString("msg"));
    }

    @Test
    void receiveMarksThePaidOrderOnce() throws Exception {
        orders();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(WechatTools.apiV3Key.getBytes(UTF_8), "AES"),
                new GCMParameterSpec(128, "nonce0123456".getBytes(UTF_8)));
        cipher.updateAAD("transaction".getBytes(UTF_8));
        String ciphertext = Base64.getEncoder().encodeToString(cipher.doFinal("{\"out_trade_no\":\"N2\"}".getBytes(UTF_8)));
        String notification = new JSONObject().fluentPut("id", "EV1").fluentPut("create_time", "t").fluentPut("event_type", "e")
                .fluentPut("resource_type", "r").fluentPut("summary", "s").fluentPut("resource", new JSONObject()
                        .fluentPut("algorithm", "AEAD_AES_256_GCM").fluentPut("ciphertext", ciphertext).fluentPut("nonce", "nonce0123456")
                        .fluentPut("associated_data", "transaction").fluentPut("original_type", "transaction")).toJSONString();
        for (int i = 0; i < 2; i++) {
            JSONObject answer = call(post("/Pay/receive.do").contentType(MediaType.APPLICATION_JSON).content(notification));
            assertEquals("SUCCESS", answer.getString("code"));
        }
        assertEquals("1", jdbc.queryForObject("select success_flag from WX_ORDER where id = 'o2'", String.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from pay_receive where out_trade_no = 'N2'", Integer.class));
    }

    @Test
    void showQueryOrderStoresWeChatsAnswer() throws Exception {
        http.when(() -> HttpTools.get(anyString(), anyMap())).thenReturn(QUERY_ANSWER);
        for (int i = 0; i < 2; i++) {
            call(get("/Pay/showQueryOrder.do").param("orderId", "N2"));
        }
        http.verify(() -> HttpTools.get(eq("https://api.mch.weixin.qq.com/v3/pay/transactions/out-trade-no/N2?mchid=1900000001"), anyMap()),
                times(2));
        assertEquals("NOTPAY", jdbc.queryForObject("select trade_state from pay_receive where out_trade_no = 'N2'", String.class));
        assertEquals(1, jdbc.queryForObject("select count(*) from WX_ORDER where order_no = 'N2'", Integer.class));
    }

    String orderNos(String type) throws Exception {
        JSONObject page = call(get("/Order/query.do").header("userId", "oMiniAlice").param("page", "1").param("rows", "10")
                .param("type", type)).getJSONObject("data");
        TreeSet<String> orderNos = new TreeSet<>();
        page.getJSONArray("records").forEach(order -> orderNos.add(((JSONObject) order).getString("orderNo")));
        return String.join(",", orderNos);
    }

    @Test
    void queryAnswersTheUsersOrdersOfEachType() throws Exception {
        orders();
        assertEquals("N1,N2,N3", orderNos("全部订单"));
        assertEquals("N2", orderNos("待付款"));
        assertEquals("N3", orderNos("已取消"));
        assertEquals("N1", orderNos("已付款"));
    }

    JSONObject queryDetail(String orderId) throws Exception {
        return call(get("/Order/queryDetail.do").header("userId", "oMiniAlice").header("os", "miniapp")
                .param("params", "{\"app\":\"meeting\",\"orderId\":\"" + orderId + "\"}"));
    }

    @Test
    void queryDetailOfAPaidOrderNeedsNoWeChat() throws Exception {
        orders();
        jdbc.update("insert into pay_receive (id, out_trade_no, appid, transaction_id, trade_state, success_time, payer_total)"
                + " values ('p1', 'N1', 'wxminiapp0001', 'T1', 'SUCCESS', '2026-12-11T13:00:00+08:00', 3000)");
        JSONObject detail = queryDetail("N1").getJSONObject("data");
        http.verifyNoInteractions();
        assertEquals("SUCCESS", detail.getString("tradeState"));
        assertEquals(30.0, detail.getDoubleValue("payerTotal"));
        assertEquals("Alice", detail.getString("nickName"));
        assertEquals("13800000000", detail.getString("phone"));
        assertEquals("2027-12-31", detail.getString("closingDate"));
        assertEquals("小程序", detail.getString("typeDesc"));
    }

    @Test
    void queryDetailOfAnUnpaidOrderAsksWeChat() throws Exception {
        orders();
        http.when(() -> HttpTools.get(anyString(), anyMap())).thenReturn(QUERY_ANSWER);
        assertEquals("NOTPAY", queryDetail("N2").getJSONObject("data").getString("tradeState"));
        http.when(() -> HttpTools.get(anyString(), anyMap())).thenReturn("{\"code\":\"ORDER_NOT_EXIST\"}");
        assertEquals("查询订单失败", queryDetail("N2").getString("msg"));
    }

    @Test
    void queryPageFiltersEveryOrder() throws Exception {
        orders();
        JSONObject page = call(get("/Order/queryPage.do").header("userId", "admin").param("page", "1").param("rows", "10")
                .param("params", "{\"successFlag\":\"0\"}")).getJSONObject("data");
        assertEquals(3, page.getIntValue("total"));
    }
}
