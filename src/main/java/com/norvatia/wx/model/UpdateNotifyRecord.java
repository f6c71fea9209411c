/*
 * Records that one openId has read one notifyId, and when.
 */
package com.norvatia.wx.model;

import java.util.Date;

import lombok.Data;

@Data
public class UpdateNotifyRecord {
    private String id;
    private String notifyId;
    private String openId;
    private Date addTime;
}
