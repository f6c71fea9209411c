/*
 * Application credential record: name, type, appId and appSecret, plus descriptive text.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class Account {
    private String id;
    private String appName;
    private String type;
    private String appId;
    private String appSecret;
    private String appDesc;
    private String typeDesc;
}
