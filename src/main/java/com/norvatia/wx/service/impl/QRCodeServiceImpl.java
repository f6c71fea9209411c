/*
 * Produces code images on demand and caches them in the database. queryQR first looks for a stored
 * row with the same generation parameters and returns its id if one exists. Otherwise it either
 * renders a QR PNG locally from qrText or fetches a mini-program code from the remote endpoint,
 * stores the image and returns the new id. showQRCode later streams the stored bytes by that id.
 */
package com.norvatia.wx.service.impl;

import cn.hutool.extra.qrcode.QrCodeUtil;

import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.QRCodeMapper;
import com.norvatia.wx.model.QRCode;
import com.norvatia.wx.service.QRCodeService;
import com.norvatia.wx.tools.AccessTokenTools;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QRCodeServiceImpl implements QRCodeService {
    @Autowired
    QRCodeMapper qrCodeMapper;

    @Override
    public ResultJSON queryQR(String userId, String app, String scene, String page, String paramJSON, String envVersion,
            String qrText, String os) throws Exception {
        // userId and os are not part of the lookup key, so callers who send the same parameters
        // share one stored image.
        Map<String, Object> params = new HashMap<>();
        params.put("app", app);
        params.put("scene", scene);
        params.put("page", page);
        params.put("paramJson", paramJSON);
        params.put("envVersion", envVersion);
        params.put("qrText", qrText);
        QRCode qrCode = qrCodeMapper.selectByParams(params);
        if (qrCode != null) {
            return JSONTools.toResultJSON(qrCode.getId());
        }
        byte[] image;
        // A non-empty qrText takes priority and produces a 430x430 PNG with no network call;
        // scene, page and envVersion then play no part in the image.
        if (StringUtils.isNotEmpty(qrText)) {
            image = QrCodeUtil.generatePng(qrText, 430, 430);
        } else {
            // 小程序码
            String url = "https://api.weixin.qq.com/wxa/getwxacodeunlimit?access_token=" + AccessTokenTools.getAccessToken(app, os);
            JSONObject param = new JSONObject();
            param.put("scene", scene);
            param.put("page", page);
            param.put("env_version", envVersion);
            image = HttpTools.postForBytes(url, param.toJSONString());
            // Success is expected as raw image bytes. An empty body, or one that starts with '{',
            // is treated as a JSON error: its text goes into the exception and nothing is stored.
            if (image.length == 0 || image[0] == '{') {
                throw new Exception("获取小程序码失败" + new String(image, StandardCharsets.UTF_8));
            }
        }
        qrCode = new QRCode();
        qrCode.setUserId(userId);
        qrCode.setApp(app);
        qrCode.setScene(scene);
        qrCode.setPage(page);
        qrCode.setParamJson(paramJSON);
        qrCode.setEnvVersion(envVersion);
        qrCode.setQrText(qrText);
        qrCode.setImage(image);
        qrCode.setAddTime(new Date());
        qrCodeMapper.insert(qrCode);
        return JSONTools.toResultJSON(qrCode.getId());
    }

    @Override
    public void showQRCode(String id, HttpServletRequest request, HttpServletResponse response) throws Exception {
        QRCode qrCode = qrCodeMapper.selectByPrimaryKey(id);
        if (qrCode == null) {
            // An unknown id gets a 404 and no image is written.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("image/png");
        // Bytes are written exactly as stored, with content type image/png whichever path produced
        // them.
        response.getOutputStream().write(qrCode.getImage());
    }
}
