/*
 * An update announcement for one app, with title, content and creation time.
 */
package com.norvatia.wx.model;

import java.util.Date;

import lombok.Data;

@Data
public class UpdateNotify {
    private String id;
    private String app;
    private String title;
    private String content;
    private Date addTime;
}
