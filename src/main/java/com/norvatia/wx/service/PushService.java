/*
 * Push contract: checking whether a user can receive pushes, saving scheduled push data, and
 * sending official template messages either directly or from a stored template.
 */
package com.norvatia.wx.service;

import com.norvatia.tools.model.common.ResultJSON;

import org.springframework.util.MultiValueMap;

public interface PushService {

    String queryCanPush(String userId) throws Exception;

    ResultJSON saveBusinessData(String userId, String json) throws Exception;

    ResultJSON pushOfficial(MultiValueMap<String, String> params) throws Exception;

    ResultJSON pushOfficialTemplate(MultiValueMap<String, String> params) throws Exception;
}
