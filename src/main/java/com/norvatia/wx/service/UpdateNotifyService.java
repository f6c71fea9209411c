/*
 * Lists update notices for an openId and records that one of them was read.
 */
package com.norvatia.wx.service;

import com.norvatia.tools.model.common.ResultJSON;

public interface UpdateNotifyService {

    ResultJSON query(String openId, String params) throws Exception;

    ResultJSON read(String openId, String params) throws Exception;
}
