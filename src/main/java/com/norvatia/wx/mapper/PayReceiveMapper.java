/*
 * Declares create, read, update and delete by primary key for PayReceive records, plus a
 * single-record lookup by order number.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.PayReceive;

public interface PayReceiveMapper {
	int deleteByPrimaryKey(String id);

	int insert(PayReceive record);

	int insertSelective(PayReceive record);

	PayReceive selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(PayReceive record);

	int updateByPrimaryKey(PayReceive record);
	
	PayReceive selectByOrderNo(String orderNo);
}
