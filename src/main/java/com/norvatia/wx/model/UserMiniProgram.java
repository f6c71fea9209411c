/*
 * Mini-program user row; in queryCanPush, unionId links it to its UserOfficialAccount.
 */
package com.norvatia.wx.model;

import java.util.Date;

import lombok.Data;

@Data
public class UserMiniProgram {
    private String id;
    private String openId;
    private String unionId;
    private String nickName;
    private String avatarUrl;
    private String belongId;
    private Date addTime;
}
