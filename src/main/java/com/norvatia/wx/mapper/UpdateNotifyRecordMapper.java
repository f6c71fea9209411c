/*
 * Declares create, read, update and delete by primary key for UpdateNotifyRecord records, plus a
 * list query whose filters arrive as a parameter map.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.UpdateNotifyRecord;

import java.util.List;
import java.util.Map;

public interface UpdateNotifyRecordMapper {
	int deleteByPrimaryKey(String id);

	int insert(UpdateNotifyRecord record);

	int insertSelective(UpdateNotifyRecord record);

	UpdateNotifyRecord selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(UpdateNotifyRecord record);

	int updateByPrimaryKey(UpdateNotifyRecord record);

	List<UpdateNotifyRecord> select(Map<String, Object> params);
}
