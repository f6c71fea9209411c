/*
 * queryQR returns the id of a cached or newly generated code image for the given parameters;
 * showQRCode writes that image to the HTTP response.
 */
package com.norvatia.wx.service;

import com.norvatia.tools.model.common.ResultJSON;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface QRCodeService {

    ResultJSON queryQR(String userId, String app, String scene, String page, String paramJSON, String envVersion,
            String qrText, String os) throws Exception;

    void showQRCode(String id, HttpServletRequest request, HttpServletResponse response) throws Exception;
}
