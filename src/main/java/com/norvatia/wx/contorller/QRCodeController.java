/*
 * Handles QR code requests under /QRCode. queryQR forwards its request parameters together with
 * the userId and os headers to QRCodeService and returns the ResultJSON the service builds;
 * showImageByStream hands the id, request and response to the service, which writes the reply
 * itself.
 */
package com.norvatia.wx.contorller;

import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.service.QRCodeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/QRCode")
public class QRCodeController {
    @Autowired
    QRCodeService qrCodeService;


    /**
     * 
     * @param app
     * @param scene
     * @param page
     * @param paramJSON
     * @param envVersion
     * @param qrText 二维码内容
     * @param request
     * @return
     */
    @RequestMapping("/queryQR.do")
    public ResultJSON queryQR(String app, String scene, String page, String paramJSON, String envVersion, String qrText,
            HttpServletRequest request) {
        ResultJSON resultJSON = null;
        try {
            String userId = request.getHeader("userId");
            // A missing os header yields null, which the service receives like any other value.
            String os = request.getHeader("os");
            resultJSON = qrCodeService.queryQR(userId, app, scene, page, paramJSON, envVersion, qrText, os);

        } catch (Exception ex) {
            resultJSON = JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, ex);
            ex.printStackTrace();
        } finally {
            return resultJSON;
        }

    }
    /**
     * 显示图片
     */
    @RequestMapping("/showQRCode.do")
    public void showImageByStream(String id, HttpServletRequest request, HttpServletResponse response) {
        // No value is returned, so a failure is only printed; the client receives whatever the
        // service had already written to the response.
        try {
            qrCodeService.showQRCode(id, request, response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
