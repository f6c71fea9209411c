/*
 * A generated code image together with the parameters that produced it; queryQR reuses a matching
 * row, and showQRCode streams image as image/png.
 */
package com.norvatia.wx.model;

import java.util.Date;

import lombok.Data;

@Data
public class QRCode {
    private String id;
    private String userId;
    private String app;
    private String scene;
    private String page;
    private String paramJson;
    private String envVersion;
    private String qrText;
    private byte[] image;
    private Date addTime;
}
