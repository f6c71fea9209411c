/*
 * Handles payment orders against the WeChat Pay API, with local Order and PayReceive rows tracking
 * each payment. buy stores an unpaid order, asks WechatTools for a prepay id, and returns signed
 * client parameters. receive decrypts a payment notification and marks the matching order paid.
 * showQueryOrder fetches an order's state from the payment service and stores a receipt plus a
 * paid order. Both receive and showQueryOrder skip their writes when a PayReceive row already
 * exists for the order number, so that row guards against handling one payment twice.
 */
package com.norvatia.wx.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.OrderMapper;
import com.norvatia.wx.mapper.PayReceiveMapper;
import com.norvatia.wx.model.Order;
import com.norvatia.wx.model.PayReceive;
import com.norvatia.wx.service.PayService;
import com.norvatia.wx.tools.WechatTools;
import com.wechat.pay.contrib.apache.httpclient.util.AesUtil;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("PayService")
public class PayServiceImpl implements PayService{
	private Logger log = LogManager.getLogger(getClass());
	
	@Autowired
    OrderMapper orderMapper;
	@Autowired
	PayReceiveMapper payReceiveMapper;
	
	@Override
	public String receive(HttpServletRequest request, JSONObject jsonParam) throws Exception {
		log.info("pay success receive:::param================"+JSON.toJSONString(jsonParam));
		// The same SUCCESS body goes back on every normal path, including duplicates and unknown
		// orders, to acknowledge the notification.
		Map<String, String> map = new HashMap<>();
        map.put("code", "SUCCESS");
        map.put("message", "成功");
        
        // Each get(...).toString() throws NullPointerException if the field is absent, so a
        // notification missing any of these fields gets no SUCCESS reply.
        String id = jsonParam.get("id").toString();
        String create_time = jsonParam.get("create_time").toString();
        String event_type = jsonParam.get("event_type").toString();
        String resource_type = jsonParam.get("resource_type").toString();
        String summary = jsonParam.get("summary").toString();
        JSONObject resource = jsonParam.getJSONObject("resource");
        String algorithm = resource.get("algorithm").toString();
        String ciphertext = resource.get("ciphertext").toString();
        String associated_data = resource.get("associated_data").toString();
        String original_type = resource.get("original_type").toString();
        String nonce = resource.get("nonce").toString();
        
        String apiV3Key = WechatTools.apiV3Key;
        // The payload is decrypted with the API v3 key, using associated_data and nonce as the
        // authenticated inputs; a wrong key or altered ciphertext makes decryptToString throw.
        AesUtil aesUtil = new AesUtil(apiV3Key.getBytes("utf-8"));
        String strResource = aesUtil.decryptToString(associated_data.getBytes("utf-8"), nonce.getBytes("utf-8"), ciphertext);
        JSONObject temp = JSON.parseObject(strResource);
        String orderNo = temp.get("out_trade_no").toString();
 
        log.info("orderNo: {}", orderNo);
        log.info("strResource: {}", strResource);
        System.out.println(strResource);
        // An existing receipt means this order was already handled, so the notification is
        // acknowledged without touching the order again.
        PayReceive payReceive = payReceiveMapper.selectByOrderNo(orderNo);
        if(payReceive != null) {
        	return JSON.toJSONString(map);
        } else {
        	Order order = orderMapper.selectByOrderNo(orderNo);
        	// With no matching order nothing is written, but the reply is still SUCCESS.
        	if(order != null) {
        		order.setSuccessFlag("1");
        		orderMapper.updateByPrimaryKey(order);
        		payReceive = new PayReceive();
        		payReceive.setOutTradeNo(orderNo);
        		// Inserting the receipt here makes any later notification for this order take the
        		// early return above.
        		payReceiveMapper.insert(payReceive);
        	}
        }
		return JSON.toJSONString(map);
	}
	
	@Override
	public ResultJSON buy(String userId, String name, Double price, String app, String os) throws Exception {
		String description = "DemoCo-会议室预约会员-" + name;
		
		// Converts yuan to the smallest unit, so 19.9 becomes about 1989.9999 in floating point,
		// and Math.round below turns that into 1990.
		Double total = price*100;
		//getOrder
		String orderNo = orderMapper.selectForMaxOrderNo();
		// An empty table gives no max, so a fixed seed is used.
		if(StringUtils.isEmpty(orderNo)) {
			orderNo = "1000000001";
		}
		// The millisecond timestamp digits are prefixed to the current max number, so with the
		// seed the result is the timestamp followed by 1000000001.
		orderNo = System.currentTimeMillis()+orderNo;
        String prepayId = WechatTools.pay((int) Math.round(total), description, userId, orderNo, app, os);
        
        Order order = new Order();
        order.setOrderNo(orderNo);
        order.setAddTime(new Date());
        order.setOpenId(userId);
        order.setAppName(app);
        order.setTotalPrice(price);
        order.setPrepayId(prepayId);
        order.setSuccessFlag("0");
        order.setDescription(description);
        // The order row is inserted before the prepay id is checked, so a failed request still
        // leaves an unpaid row with successFlag "0".
        orderMapper.insert(order);
        
        
		//不成功
		if(StringUtils.isEmpty(prepayId)) {
			return JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, "订单提交失败");
		}
        
		//重新整理参数生成签名
        Map<String, Object> result = WechatTools.paySign(app, os, prepayId);
        result.put("orderId", order.getId()); 
        
        return JSONTools.toResultJSON(result);
	}
	@Override
	@Transactional
	public ResultJSON showQueryOrder(String orderId, HttpServletRequest request) throws IOException {
		String app = "meeting";
		String os = "miniapp";
		
		// The app and os are fixed, so the query always uses the meeting mini-program settings
		// whatever order is passed.
		String re = WechatTools.queryOrder(app, os, orderId);
		JSONObject temp = JSON.parseObject(re);
		PayReceive payReceive = new PayReceive();
		payReceive.setOutTradeNo(orderId);
		payReceive.setAppid(StringUtils.isEmpty(temp.getString("appid"))?"":temp.getString("appid"));
		payReceive.setMchid(StringUtils.isEmpty(temp.getString("mchid"))?"":temp.getString("mchid"));
		payReceive.setTransactionId(StringUtils.isEmpty(temp.getString("transaction_id"))?"":temp.getString("transaction_id"));
		payReceive.setTradeType(StringUtils.isEmpty(temp.getString("trade_type"))?"":temp.getString("trade_type"));
		payReceive.setTradeState(StringUtils.isEmpty(temp.getString("trade_state"))?"":temp.getString("trade_state"));
		payReceive.setTradeStateDesc(StringUtils.isEmpty(temp.getString("trade_state_desc"))?"":temp.getString("trade_state_desc"));
		payReceive.setBankType(StringUtils.isEmpty(temp.getString("bank_type"))?"":temp.getString("bank_type"));
		payReceive.setSuccessTime(StringUtils.isEmpty(temp.getString("success_time"))?"":temp.getString("success_time"));
		// Without an amount object the total is 0; payer has no such check, so a response without
		// payer throws NullPointerException.
		payReceive.setPayerTotal(temp.getJSONObject("amount")==null?0:Integer.parseInt(temp.getJSONObject("amount").getString("payer_total")));
		payReceive.setOpenid(StringUtils.isEmpty(temp.getJSONObject("payer").getString("openid"))?"":temp.getJSONObject("payer").getString("openid"));
		payReceive.setCurrency(temp.getJSONObject("amount")==null?"":temp.getJSONObject("amount").getString("payer_currency"));
		// One lookup decides both inserts, so a repeated query for a recorded order writes nothing
		// and only returns the response.
		boolean recorded = payReceiveMapper.selectByOrderNo(orderId) != null;
		if(!recorded)
			payReceiveMapper.insert(payReceive);
		
		Order order = new Order();
		order.setOrderNo(orderId);
		order.setAddTime(DateUtil.parse(payReceive.getSuccessTime()));
		order.setOpenId(StringUtils.isEmpty(temp.getJSONObject("payer").getString("openid"))?"":temp.getJSONObject("payer").getString("openid"));
		
		// An appid equal to this literal maps to "meeting"; any other value, including the empty
		// default, maps to "meeting-enterprise".
		if(payReceive.getAppid().equals("YOUR_MINIAPP_APPID"))
			order.setAppName("meeting");
		else
			order.setAppName("meeting-enterprise");
		// payer_total is in the smallest unit, so 1990 divided by 100.00 gives a total price of
		// 19.9.
		order.setTotalPrice(temp.getJSONObject("amount")==null?0:Integer.parseInt(temp.getJSONObject("amount").getString("payer_total"))/100.00);
		order.setPrepayId("");
		order.setSuccessFlag("1");
		order.setDescription("DemoCo-会议室预约会员");
		if(!recorded)
			orderMapper.insert(order);
		
		// The raw query response is returned to the caller unchanged.
		return JSONTools.toResultJSON(re);
	}
	
	
	
}
