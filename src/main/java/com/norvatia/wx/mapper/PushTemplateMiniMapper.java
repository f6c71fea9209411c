/*
 * Declares create, read, update and delete by primary key for PushTemplateMini records, plus a
 * single-record lookup by template id.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.PushTemplateMini;

public interface PushTemplateMiniMapper {
	int deleteByPrimaryKey(String id);

	int insert(PushTemplateMini record);

	int insertSelective(PushTemplateMini record);

	PushTemplateMini selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(PushTemplateMini record);

	int updateByPrimaryKey(PushTemplateMini record);

	PushTemplateMini selectByTemplateId(String templateId);
}
