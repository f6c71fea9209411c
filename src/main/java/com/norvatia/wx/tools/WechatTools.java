package com.norvatia.wx.tools;

import cn.hutool.core.util.RandomUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;
import com.norvatia.wx.mapper.AccountMapper;
import com.norvatia.wx.model.Account;
import com.wechat.pay.contrib.apache.httpclient.auth.PrivateKeySigner;
import com.wechat.pay.contrib.apache.httpclient.util.PemUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 微信支付 v3
 */
@Component
public class WechatTools {
    @Autowired
    AccountMapper accountMapper;

    public static WechatTools wechatTools;

    @PostConstruct
    public void init() {
        wechatTools = this;
    }

    public static String MCHID = StringUtils.defaultString(System.getenv("WX_PAY_MCHID"));

    public static String SERIAL_NO = StringUtils.defaultString(System.getenv("WX_PAY_SERIAL_NO"));

    /**
     * 商户私钥文件路径
     */
    public static String PRIVATE_KEY = StringUtils.defaultString(System.getenv("WX_PAY_PRIVATE_KEY"));

    public static String apiV3Key = StringUtils.defaultString(System.getenv("WX_PAY_APIV3KEY"));

    public static String NOTIFY_URL = StringUtils.defaultString(System.getenv("WX_PAY_NOTIFY_URL"));

    /**
     * JSAPI 下单，返回 prepay_id
     */
    public static String pay(int total, String description, String openId, String orderNo, String app, String os) throws Exception {
        Account account = wechatTools.accountMapper.selectByNameType(app, os);
        JSONObject amount = new JSONObject();
        amount.put("total", total);
        amount.put("currency", "CNY");
        JSONObject payer = new JSONObject();
        payer.put("openid", openId);
        JSONObject param = new JSONObject();
        param.put("appid", account.getAppId());
        param.put("mchid", MCHID);
        param.put("description", description);
        param.put("out_trade_no", orderNo);
        param.put("notify_url", NOTIFY_URL);
        param.put("amount", amount);
        param.put("payer", payer);
        String url = "https://api.mch.weixin.qq.com/v3/pay/transactions/jsapi";
        String body = param.toJSONString();
        String re = HttpTools.post(url, body, authorization("POST", url, body));
        return StringUtils.defaultString(JSON.parseObject(re).getString("prepay_id"));
    }

    /**
     * 小程序调起支付的参数
     */
    public static Map<String, Object> paySign(String app, String os, String prepayId) throws IOException {
        String appId = wechatTools.accountMapper.selectByNameType(app, os).getAppId();
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonceStr = RandomUtil.randomString(32);
        String packageStr = "prepay_id=" + prepayId;
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("timeStamp", timeStamp);
        map.put("nonceStr", nonceStr);
        map.put("package", packageStr);
        map.put("signType", "RSA");
        map.put("paySign", sign(appId + "\n" + timeStamp + "\n" + nonceStr + "\n" + packageStr + "\n"));
        return map;
    }

    /**
     * 按商户订单号查询订单
     */
    public static String queryOrder(String app, String os, String orderNo) throws IOException {
        String url = "https://api.mch.weixin.qq.com/v3/pay/transactions/out-trade-no/" + orderNo + "?mchid=" + MCHID;
        return HttpTools.get(url, authorization("GET", url, ""));
    }

    private static Map<String, String> authorization(String method, String url, String body) throws IOException {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonceStr = RandomUtil.randomString(32);
        URL u = new URL(url);
        String path = u.getQuery() == null ? u.getPath() : u.getPath() + "?" + u.getQuery();
        String signature = sign(method + "\n" + path + "\n" + timestamp + "\n" + nonceStr + "\n" + body + "\n");
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "WECHATPAY2-SHA256-RSA2048 mchid=\"" + MCHID + "\",nonce_str=\"" + nonceStr
                + "\",timestamp=\"" + timestamp + "\",serial_no=\"" + SERIAL_NO + "\",signature=\"" + signature + "\"");
        return headers;
    }

    private static String sign(String message) throws IOException {
        try (InputStream in = new FileInputStream(PRIVATE_KEY)) {
            PrivateKeySigner signer = new PrivateKeySigner(SERIAL_NO, PemUtil.loadPrivateKey(in));
            return signer.sign(message.getBytes(StandardCharsets.UTF_8)).getSign();
        }
    }
}
