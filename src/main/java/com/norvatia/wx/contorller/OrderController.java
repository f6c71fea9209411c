/*
 * Order query endpoints under /Order. Each one reads identity headers and forwards paging values
 * or params to OrderService. On any exception it logs the trace and answers a code-500 ResultJSON
 * carrying the exception text. The finally block returns whatever was set, so the response is
 * either the service result or the error envelope.
 */
package com.norvatia.wx.contorller;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.OrderService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/Order")
public class OrderController {

    @Autowired
    OrderService orderService;


    /**
     * 查询我的订单
     */
    @RequestMapping(value = "/query.do")
    public ResultJSON query(int page, int rows, String type, HttpServletRequest request) {
        // page and rows are primitive ints, so Spring rejects the request before this body runs if
        // either is missing or not numeric.
        String userId = request.getHeader("userId");
        ResultJSON resultJSON = null;
        try {
            resultJSON = orderService.query(userId, page, rows, type);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }

    /**
     * 查询订单详情
     */
    @RequestMapping(value = "/queryDetail.do")
    public ResultJSON queryDetail(String params, HttpServletRequest request) {
        String userId = request.getHeader("userId");
        // The os header is forwarded along with userId; queryDetail is the only method in this
        // controller that passes it.
        String os = request.getHeader("os");
        ResultJSON resultJSON = null;
        try {
            resultJSON = orderService.queryDetail(userId, os, params);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }

    /**
     * 分页查询订单
     */
    @RequestMapping(value = "/queryPage.do")
    public ResultJSON queryPage(int page, int rows, String params, HttpServletRequest request) {
        String userId = request.getHeader("userId");
        ResultJSON resultJSON = null;
        try {
            // params reaches the service as the raw string the client sent.
            resultJSON = orderService.queryPage(userId, page, rows, params);
        } catch (Exception ex) {
            ex.printStackTrace();
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
        } finally {
            return resultJSON;
        }
    }
}
