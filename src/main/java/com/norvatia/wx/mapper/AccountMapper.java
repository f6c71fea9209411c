/*
 * Declares create, read, update and delete by primary key for Account records, plus single-record
 * lookups by name and type or by appid.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.Account;

public interface AccountMapper {
	int deleteByPrimaryKey(String id);

	int insert(Account record);

	int insertSelective(Account record);

	Account selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(Account record);

	int updateByPrimaryKey(Account record);
	
	Account selectByNameType(String name, String type);
	
	Account selectByAppid(String appid);
}
