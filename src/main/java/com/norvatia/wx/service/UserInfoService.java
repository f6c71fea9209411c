/*
 * User lookups by one openId or many, a paged listing, and upload, which updates a user's nickname
 * and belongId and can attach an avatar file from the request.
 */
package com.norvatia.wx.service;

import com.norvatia.tools.model.common.ResultJSON;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.MultiValueMap;

public interface UserInfoService {

    ResultJSON queryByOpenId(String params) throws Exception;

    ResultJSON upload(HttpServletRequest request, String userId, String belongId, String nickName) throws Exception;

    ResultJSON queryOneByOpenId(String openId) throws Exception;

    ResultJSON queryByOpenIds(MultiValueMap<String, String> params) throws Exception;

    ResultJSON queryPageUserInfo(MultiValueMap<String, String> params) throws Exception;
}
