/*
 * Holds one subscription event row with its template id, scene and status string, five free string
 * slots, push time and flag, and app name. Lombok @Data generates getters, setters, equals,
 * hashCode and toString from all the fields.
 */
package com.norvatia.wx.model;

import java.util.Date;

import lombok.Data;

@Data
public class PushSubscribeMini {
    private String id;  //主键
    private String tousername;   // 收消息的用户
    private String fromusername;   // 发消息的公众号
    /**
     * Kept as a String, unlike addTime and pushTime, so no date conversion happens on this field.
     */
    private String createtime;   // 发送订阅消息时间
    private String msgtype;         //消息类型(event)
    private String event;       //事件类型(subscribe_msg_popup_event)
    private String templateid;  //订阅的模板id
    private String subscribestatusstring; //被订阅 && 消息类型
    private String popupscene;  //订阅场景值
    private Date addTime;  //添加时间
    /**
     * Five string slots with no meaning set in this class.
     */
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private Date pushTime;
    private String pushFlag;
    private String appName;
}
