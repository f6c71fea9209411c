/*
 * Template message body; touser and template_id are serialized under those exact snake-case names.
 */
package com.norvatia.wx.model.MessageTemplate;

import lombok.Data;

@Data
public class MessageTemplate {
    private String touser;
    private String template_id;
    private String url;
    private Miniprogram miniprogram;
    private MessageDate data;
}
