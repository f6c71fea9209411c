/*
 * Two ways to send a template message, addressing the user by official-account open id or by
 * mini-program open id. Both take identical content fields and return a string result.
 */
package com.norvatia.wx.service;

public interface MessageTemplateService {

    String sendByOfficialAccountOpenId(String userId, String templateId, String first, String keyword1, String keyword2,
            String keyword3, String keyword4, String keyword5, String remark, String pagePath, String toUrl) throws Exception;

    String sendByMiniProgramOpenId(String userId, String templateId, String first, String keyword1, String keyword2,
            String keyword3, String keyword4, String keyword5, String remark, String pagePath, String toUrl) throws Exception;
}
