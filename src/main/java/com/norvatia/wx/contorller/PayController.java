/*
 * Payment endpoints under /Pay: placing an order, receiving the payment-result notification as a
 * JSON body, and querying an order, each delegating to PayService. buy and showQueryOrder answer a
 * code-500 ResultJSON on failure. receive answers a plain string: either the service reply or the
 * exception's toString.
 */
package com.norvatia.wx.contorller;

import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.PayService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Pay")
public class PayController {

    @Autowired
    PayService payService;


    /**
     * 下单
     */
    @RequestMapping(value = "/buy.do", method = RequestMethod.POST)
    public ResultJSON buy(String name, Double price, String app, HttpServletRequest request) {
        // price is a boxed Double, so an omitted price arrives as null instead of failing binding.
        String userId = request.getHeader("userId");
        String os = request.getHeader("os");
        ResultJSON resultJSON = null;
        try {
            resultJSON = payService.buy(userId, name, price, app, os);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }

    /**
     * 微信支付结果通知
     */
    @RequestMapping(value = "/receive.do", method = RequestMethod.POST)
    public String receive(@RequestBody JSONObject jsonParam, HttpServletRequest request) {
        String result = null;
        try {
            // The raw servlet request is passed along with the parsed JSON body.
            result = payService.receive(request, jsonParam);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the exception text becomes the response body itself, not a ResultJSON
            // envelope.
            result = ex.toString();
        } finally {
            return result;
        }
    }

    /**
     * 查询订单
     */
    @RequestMapping(value = "/showQueryOrder.do")
    public ResultJSON showQueryOrder(String orderId, HttpServletRequest request) {
        // No identity header is read here; only orderId and the request reach the service.
        ResultJSON resultJSON = null;
        try {
            resultJSON = payService.showQueryOrder(orderId, request);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }
}
