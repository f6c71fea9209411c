/*
 * Token record for an app and type, holding access and refresh tokens with their timestamps, an
 * expiresIn value, the scope, and the associated openId and unionId.
 */
package com.norvatia.wx.model;

import java.util.Date;

import lombok.Data;

@Data
public class AccessToken {
    private String id;
    private String accessToken;
    private Date addTime;
    private Integer expiresIn;
    private String app;
    private String type;
    private Date accessTokenTime;
    private String refreshToken;
    private Date refreshTokenTime;
    private String scope;
    private String openId;
    private String unionId;
}
