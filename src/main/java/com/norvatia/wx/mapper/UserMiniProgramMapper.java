/*
 * Declares UserMiniProgram data access: primary-key operations, list and single-record lookups by
 * open id, lookups by union id with or without app name, a delete by open id, and a batch lookup
 * over a list of open ids. It also returns UserInfo and UserInfoDetail views, and untyped column
 * maps for admin, group and closing-date queries keyed by open id.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.UserInfo;
import com.norvatia.wx.model.UserInfoDetail;
import com.norvatia.wx.model.UserMiniProgram;

import java.util.List;
import java.util.Map;

public interface UserMiniProgramMapper {
	int deleteByPrimaryKey(String id);

	int insert(UserMiniProgram record);

	int insertSelective(UserMiniProgram record);

	UserMiniProgram selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(UserMiniProgram record);

	int updateByPrimaryKey(UserMiniProgram record);

	/**
	 * Returns a list for an open id; selectByOpenIdOne is the single-record form.
	 */
	List<UserMiniProgram> selectByOpenId(String openId);

	UserMiniProgram selectByOpenIdOne(String openId);

	UserMiniProgram selectByUnionIdOne(String unionId);

	int deleteByOpenId(String openId);

	List<UserMiniProgram> selectInOpenIds(List<String> openIds);

	UserMiniProgram selectByUnionIdApp(String unionId,String appName);

	UserInfo selectUserInfoByOpenId(String openId);

	List<UserInfo> selectByParams(Map<String, Object> params);

	List<UserInfoDetail> selectUserInfoDetail(Map<String, Object> params);

	/**
	 * Rows come back as column-name maps, not typed models, so callers read values by key.
	 */
	List<Map<String, Object>> selectAdmin(String openId);

	UserInfo selectOneByOpenId(String openId);

	List<Map<String, Object>> selectBelongGroup(String openId);

	List<Map<String, Object>> selectClosingDate(String openId);
}
