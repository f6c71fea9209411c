/*
 * Declares create, read, update and delete by primary key for UserOfficialAccount records, list
 * and single lookups by open id, a single lookup by union id, and a batch lookup over a list of
 * mini ids.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.UserOfficialAccount;

import java.util.List;

public interface UserOfficialAccountMapper {
	int deleteByPrimaryKey(String id);

	int insert(UserOfficialAccount record);

	int insertSelective(UserOfficialAccount record);

	UserOfficialAccount selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(UserOfficialAccount record);

	int updateByPrimaryKey(UserOfficialAccount record);

	List<UserOfficialAccount> selectByOpenId(String openId);

	UserOfficialAccount selectByOpenIdOne(String openId);

	UserOfficialAccount selectByUnionIdOne(String unionId);

	/**
	 * Takes a list, so one call covers many ids.
	 */
	List<UserOfficialAccount> selectByMiniIds(List<String> miniIds);

}
