/*
 * Declares create, read, update and delete by primary key for UserPhone records, a delete and a
 * single lookup by open id, and a list query by open id typed to UserMiniProgram.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.UserMiniProgram;
import com.norvatia.wx.model.UserPhone;

import java.util.List;

public interface UserPhoneMapper {
	int deleteByPrimaryKey(String id);

	int insert(UserPhone record);

	int insertSelective(UserPhone record);

	UserPhone selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(UserPhone record);

	int updateByPrimaryKey(UserPhone record);

	List<UserMiniProgram> selectByOpenId(String openId);

	int deleteByOpenId(String openId);

	UserPhone selectByOpenIdOne(String openId);

}
