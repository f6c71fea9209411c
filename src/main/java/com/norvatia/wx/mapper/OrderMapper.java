/*
 * Declares Order data access on top of the MyBatis-Plus BaseMapper, so its generic operations are
 * inherited next to the primary-key methods. It adds lookups by order number and by open id, a
 * query for the highest order number, and two paged searches driven by a parameter map.
 */
package com.norvatia.wx.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.norvatia.wx.model.Order;

import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface OrderMapper extends BaseMapper<Order> {
	int deleteByPrimaryKey(String id);

	/**
	 * Redeclares BaseMapper's insert with the same signature.
	 */
	@Override
	int insert(Order record);

	int insertSelective(Order record);

	Order selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(Order record);

	int updateByPrimaryKey(Order record);

	String selectForMaxOrderNo();
	
	Order selectByOrderNo(String orderNo);

	Page<Order> select(Page<Order> pageInfo, @Param("params") Map<String, Object> params);

	String selectClosingDateByOpenId(String openId);

	Page<Order> selectForAdmin(Page<Order> pageInfo, @Param("params") Map<String, Object> params);
}
