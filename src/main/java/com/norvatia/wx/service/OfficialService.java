/*
 * Contract behind /Official/showAllUsers, keyed by the caller's userId.
 */
package com.norvatia.wx.service;

import com.norvatia.tools.model.common.ResultJSON;

public interface OfficialService {

    ResultJSON showAllUsers(String userId) throws Exception;
}
