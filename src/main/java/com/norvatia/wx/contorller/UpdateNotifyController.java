/*
 * Serves update notifications under /UpdateNotify, identifying the caller by the openId request
 * header rather than userId. query and read pass that openId and the raw params string to the
 * matching UpdateNotifyService method; read accepts POST only, query any method.
 */
package com.norvatia.wx.contorller;

import com.norvatia.tools.ExceptionTools;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.UpdateNotifyService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/UpdateNotify")
public class UpdateNotifyController {

    @Autowired
    public UpdateNotifyService updateNotifyService;


    /**
     * 查询最新未读的信息
     * @param params
     * @param request
     * @return
     */
    @RequestMapping("/query.do")
    public ResultJSON query(String params, HttpServletRequest request) {
        // getHeader yields null when openId is absent; no check is made here, so the service gets
        // null.
        String openId = request.getHeader("openId");

        ResultJSON resultJSON = null;
        try {
            resultJSON = updateNotifyService.query(openId, params);
        } catch (Exception ex) {
            // The error result carries what ExceptionTools.getExceptionAllinformation returns for
            // the exception, not the exception object the other controllers pass, and it is built
            // before the trace is printed.
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ExceptionTools.getExceptionAllinformation(ex));
            ex.printStackTrace();
        } finally {
            // A return in finally discards any throwable still pending, so callers always get a
            // value.
            return resultJSON;
        }

    }
    /**
     * 已阅读
     * @param params
     * @param request
     * @return
     */
    @RequestMapping(value = "/read.do" ,method=RequestMethod.POST)
    public ResultJSON read(String params, HttpServletRequest request) {
        String openId = request.getHeader("openId");

        ResultJSON resultJSON = null;
        try {
            resultJSON = updateNotifyService.read(openId,params);
        } catch (Exception ex) {
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ExceptionTools.getExceptionAllinformation(ex));
            ex.printStackTrace();
        } finally {
            return resultJSON;
        }

    }

}
