/*
 * Token response shape with snake-case fields; expires_in is held as a string.
 */
package com.norvatia.wx.model;

import lombok.Data;

@Data
public class RresponseAccessToken {
    private String access_token;
    private String expires_in;
}
