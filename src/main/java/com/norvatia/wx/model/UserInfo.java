/*
 * User profile view: open and union ids, nickname, avatar, belongId and phone.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class UserInfo {
    private String openId;
    private String unionId;
    private String nickName;
    private String avatarUrl;
    private String belongId;
    private String phone;
}
