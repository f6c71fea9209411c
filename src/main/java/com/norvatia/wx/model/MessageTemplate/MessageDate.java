/*
 * Data block of a template message: a first line, five keyword values and a remark, each one a
 * ValueColor pair.
 */
package com.norvatia.wx.model.MessageTemplate;

import lombok.Data;

@Data
public class MessageDate {
    private ValueColor first;
    private ValueColor keyword1;
    private ValueColor keyword2;
    private ValueColor keyword3;
    private ValueColor keyword4;
    private ValueColor keyword5;
    private ValueColor remark;
}
