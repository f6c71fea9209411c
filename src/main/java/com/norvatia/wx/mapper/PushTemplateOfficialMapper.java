/*
 * Declares create, read, update and delete by primary key for PushTemplateOfficial records, plus a
 * single-record lookup by template id string.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.PushTemplateOfficial;

public interface PushTemplateOfficialMapper {
	int deleteByPrimaryKey(String id);

	int insert(PushTemplateOfficial record);

	int insertSelective(PushTemplateOfficial record);

	PushTemplateOfficial selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(PushTemplateOfficial record);

	int updateByPrimaryKey(PushTemplateOfficial record);

	PushTemplateOfficial selectByTemplateId(String templateId);

}
