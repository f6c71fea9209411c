/*
 * Serves order queries for mini program users and an admin view. query and queryPage turn a filter
 * into a parameter map, and OrderMapper fills a MyBatis-Plus page from it. queryDetail first
 * reconciles one order's payment record with WeChat while no transaction id is stored. It then
 * joins the payment, order, account, user profile and phone data into a single flat JSON object
 * for display.
 */
package com.norvatia.wx.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.AccountMapper;
import com.norvatia.wx.mapper.OrderMapper;
import com.norvatia.wx.mapper.PayReceiveMapper;
import com.norvatia.wx.mapper.UserMiniProgramMapper;
import com.norvatia.wx.mapper.UserPhoneMapper;
import com.norvatia.wx.model.Account;
import com.norvatia.wx.model.Order;
import com.norvatia.wx.model.PayReceive;
import com.norvatia.wx.model.UserMiniProgram;
import com.norvatia.wx.model.UserPhone;
import com.norvatia.wx.service.OrderService;
import com.norvatia.wx.tools.WechatTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OrderServiceImpl implements OrderService {
    @Autowired
    OrderMapper orderMapper;
    @Autowired
    PayReceiveMapper payReceiveMapper;
    @Autowired
    UserMiniProgramMapper userMiniProgramMapper;
    @Autowired
    UserPhoneMapper userPhoneMapper;
    @Autowired
    AccountMapper accountMapper;

    @Override
    public ResultJSON query(String userId, int page, int rows, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        if (!type.equals("全部订单")) {
            if (type.equals("待付款")) {
                map.put("wait", "1");
                map.put("min", 15);
                map.put("successFlag", "0");

            } else if (type.equals("已取消")) {
                map.put("min", 15);
                map.put("cancel", "1");
                map.put("successFlag", "0");
            } else if (type.equals("已付款")) {
                map.put("successFlag", "1");
            }

        }
        // page and rows go straight into the MyBatis-Plus Page, which the mapper fills with
        // records and a total.
        Page<Order> pageInfo = new Page<Order>(page, rows);
        Page<Order> list = orderMapper.select(pageInfo, map);
        return JSONTools.toResultJSON(list);
    }

    @Override
    public ResultJSON queryDetail(String userId,String os, String params) throws IOException {
        JSONObject jsonObject = JSON.parseObject(params);
        String app = jsonObject.getString("app");
        String orderId = jsonObject.getString("orderId");
        if (userId.equals("1")) {
            userId = jsonObject.getString("openId");
        }
        PayReceive payReceive = payReceiveMapper.selectByOrderNo(orderId);
        // A missing payment record becomes an empty object so the later getters still work.
        // Because its transaction id is empty, it always takes the WeChat query path.
        if(payReceive==null){
            payReceive=new PayReceive();
        }


        // no transaction id stored yet: query the order from WeChat and update the payment record
        if (StringUtils.isEmpty(payReceive.getTransactionId())) {
            String re = WechatTools.queryOrder(app, os,orderId);
            JSONObject temp;
            // An empty reply, or one without a non-empty trade_state, ends the call with an error
            // result before anything is written.
            if(StringUtils.isEmpty(re)){
                return JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, "查询订单失败");
            }else{
                temp=JSON.parseObject(re);
                if(!temp.containsKey("trade_state")||StringUtils.isEmpty(temp.getString("trade_state"))){
                    return JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, "查询订单失败");
                }else{
                    // Payer, success time, bank, trade type and transaction id are copied only on
                    // SUCCESS. For other states those fields keep their stored values, so the next
                    // call queries WeChat again.
                    if(temp.getString("trade_state").equals("SUCCESS")){
                        payReceive.setOpenid(StringUtils.isEmpty(temp.getJSONObject("payer").getString("openid"))?"":temp.getJSONObject("payer").getString("openid"));
                        payReceive.setSuccessTime(StringUtils.isEmpty(temp.getString("success_time"))?"":temp.getString("success_time"));
                        payReceive.setBankType(StringUtils.isEmpty(temp.getString("bank_type"))?"":temp.getString("bank_type"));
                        payReceive.setTradeType(StringUtils.isEmpty(temp.getString("trade_type"))?"":temp.getString("trade_type"));
                        payReceive.setTransactionId(StringUtils.isEmpty(temp.getString("transaction_id"))?"":temp.getString("transaction_id"));
                    }
                }
            }
            // These fields are written for every trade state, and each missing string is stored as
            // an empty string.
            payReceive.setOutTradeNo(StringUtils.isEmpty(temp.getString("out_trade_no"))?"":temp.getString("out_trade_no"));
            payReceive.setAppid(StringUtils.isEmpty(temp.getString("appid"))?"":temp.getString("appid"));
            payReceive.setMchid(StringUtils.isEmpty(temp.getString("mchid"))?"":temp.getString("mchid"));
            payReceive.setTradeState(StringUtils.isEmpty(temp.getString("trade_state"))?"":temp.getString("trade_state"));
            payReceive.setTradeStateDesc(StringUtils.isEmpty(temp.getString("trade_state_desc"))?"":temp.getString("trade_state_desc"));
            // A missing amount object gives 0; otherwise total is parsed as an integer. For
            // example, total 1999 is stored as 1999 and later shown as 19.99.
            payReceive.setPayerTotal(temp.getJSONObject("amount")==null?0:Integer.parseInt(temp.getJSONObject("amount").getString("total")));
            payReceive.setCurrency(temp.getJSONObject("amount")==null?"":temp.getJSONObject("amount").getString("currency"));
            // The record is written back by primary key only in this branch. Once a transaction id
            // is stored, later calls skip WeChat and use the saved record.
            payReceiveMapper.updateByPrimaryKey(payReceive);
        }
        UserMiniProgram userMini=userMiniProgramMapper.selectByOpenIdOne(userId);
        UserPhone userPhone=userPhoneMapper.selectByOpenIdOne(userId);
        Order order=orderMapper.selectByOrderNo(orderId);
        // The account row is found by the app id saved on the payment record, not by the app value
        // from params.
        Account account=accountMapper.selectByAppid(payReceive.getAppid());
        String closingDate=orderMapper.selectClosingDateByOpenId(userId);
        JSONObject result=new JSONObject();
        // Missing profile or phone data is shown with a fixed label meaning not authorised,
        // instead of failing.
        if(userMini==null||StringUtils.isEmpty(userMini.getNickName())){
            result.put("nickName","未授权");
        }else{
            result.put("nickName",userMini.getNickName());
        }
        if(userPhone==null||StringUtils.isEmpty(userPhone.getPurePhoneNumber())){
            result.put("phone","未授权");
        }else{
            result.put("phone",userPhone.getPurePhoneNumber());
        }
        result.put("tradeType","小程序内支付");
        result.put("tradeState",payReceive.getTradeState());
        result.put("tradeStateDesc",payReceive.getTradeStateDesc());
        // The stored success time string is parsed by hutool and written back out as yyyy-MM-dd
        // HH:mm:ss.
        result.put("successTime", DateUtil.format(DateUtil.parse(payReceive.getSuccessTime()),"yyyy-MM-dd HH:mm:ss"));
        // amount is stored in fen
        result.put("payerTotal",payReceive.getPayerTotal()/100.0);
        result.put("payerCurrency","人民币");
        result.put("transactionId",payReceive.getTransactionId());
        result.put("orderNo",orderId);
        result.put("mchName","示例商户");
        result.put("appDesc",account.getAppDesc());
        result.put("typeDesc",account.getTypeDesc());
        result.put("orderTime",DateUtil.format(order.getAddTime(),"yyyy-MM-dd HH:mm:ss"));
        result.put("orderDesc",order.getDescription());
        result.put("closingDate",closingDate);
        return JSONTools.toResultJSON(result);
    }

    @Override
    public ResultJSON queryPage(String userId, int page, int rows, String params) {
        Map<String, Object> map = JSON.parseObject(params, new TypeReference<Map<String, Object>>() {
        });
        Page<Order> pageInfo = new Page<Order>(page, rows);
        Page<Order> list = orderMapper.selectForAdmin(pageInfo, map);
        return JSONTools.toResultJSON(list);
    }
}
