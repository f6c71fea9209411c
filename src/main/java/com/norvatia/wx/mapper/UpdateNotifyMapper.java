/*
 * Declares create, read, update and delete by primary key for UpdateNotify records, plus a list
 * query whose filters come from a parameter map.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.UpdateNotify;

import java.util.List;
import java.util.Map;

public interface UpdateNotifyMapper {
	int deleteByPrimaryKey(String id);

	int insert(UpdateNotify record);

	int insertSelective(UpdateNotify record);

	UpdateNotify selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(UpdateNotify record);

	int updateByPrimaryKey(UpdateNotify record);

	List<UpdateNotify> select(Map<String, Object> params);
}
