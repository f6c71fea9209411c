/*
 * Declares create, read, update and delete by primary key for PushSubscribeMini records, a
 * parameterless list query, and single-record lookups by app name and business id or by open id
 * and template id.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.PushSubscribeMini;

import java.util.List;

public interface PushSubscribeMiniMapper {
	int deleteByPrimaryKey(String id);

	int insert(PushSubscribeMini record);

	int insertSelective(PushSubscribeMini record);

	PushSubscribeMini selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(PushSubscribeMini record);

	int updateByPrimaryKey(PushSubscribeMini record);

	/**
	 * Takes no arguments, so the selection rule is fixed rather than passed in.
	 */
	List<PushSubscribeMini> selectForPush();

	PushSubscribeMini selectForBusiness(String appName,String businessId);

	PushSubscribeMini selectByUserTemplate(String openId,String templateId);
}
