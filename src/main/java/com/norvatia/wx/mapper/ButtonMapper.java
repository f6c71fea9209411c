/*
 * Declares create, read, update and delete by primary key for Button records, plus a list query
 * filtered by a menu level string.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.Button.Button;

import java.util.List;

public interface ButtonMapper {
	int deleteByPrimaryKey(String id);

	int insert(Button record);

	int insertSelective(Button record);

	Button selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(Button record);

	int updateByPrimaryKey(Button record);
	
	List<Button> select(String menuLevel);
}
