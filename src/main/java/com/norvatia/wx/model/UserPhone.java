/*
 * Associates an openId with a purePhoneNumber value.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class UserPhone {
    private String id;
    private String openId;
    private String purePhoneNumber;
}
