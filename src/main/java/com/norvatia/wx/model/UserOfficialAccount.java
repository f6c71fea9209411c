/*
 * Official-account user record; queryCanPush treats subscribe equal to "1" as able to receive
 * pushes.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class UserOfficialAccount {
    private String id;
    private String openid;
    private String unionid;
    private String subscribe;
    private String subscribeTime;
}
