/*
 * UserInfo plus a subscribe flag; equality also compares the inherited fields.
 */
package com.norvatia.wx.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class UserInfoDetail extends UserInfo {
    private String subscribe;
}
