/*
 * Mini-program link target; the JSONField annotation serializes path under the key pagepath.
 */
package com.norvatia.wx.model.MessageTemplate;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

@Data
public class Miniprogram {
    private String appid;
    @JSONField(name = "pagepath")
    private String path;
}
