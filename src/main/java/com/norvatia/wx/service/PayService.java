/*
 * Payment contract used by PayController. buy places an order from name, price, app and os;
 * receive handles a notification and returns reply text; showQueryOrder looks up one order.
 */
package com.norvatia.wx.service;

import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.model.common.ResultJSON;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public interface PayService {

    String receive(HttpServletRequest request, JSONObject jsonParam) throws Exception;

    ResultJSON buy(String userId, String name, Double price, String app, String os) throws Exception;

    ResultJSON showQueryOrder(String orderId, HttpServletRequest request) throws IOException;
}
