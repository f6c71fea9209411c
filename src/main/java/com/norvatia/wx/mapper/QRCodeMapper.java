/*
 * Declares create, read, update and delete by primary key for QRCode records, plus one
 * single-record lookup whose filters come from a parameter map.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.QRCode;

import java.util.Map;

public interface QRCodeMapper {
	int deleteByPrimaryKey(String id);

	int insert(QRCode record);

	int insertSelective(QRCode record);

	QRCode selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(QRCode record);

	int updateByPrimaryKey(QRCode record);

	QRCode selectByParams(Map<String, Object> params);
}
