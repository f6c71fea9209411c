/*
 * Declares create, read, update and delete by primary key for Session records, plus a
 * single-record lookup by open id.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.Session;

public interface SessionMapper {
	int deleteByPrimaryKey(String id);

	int insert(Session record);

	int insertSelective(Session record);

	Session selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(Session record);

	int updateByPrimaryKey(Session record);

	Session selectByOpenId(String openId);
}
