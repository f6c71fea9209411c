/*
 * Holds one order row: identifiers, open id, creation time, app name, total price, prepay id, and
 * success and wait status strings. Each field has a Lombok getter, and each hand-written setter
 * returns this, so values chain as new Order().setOrderNo(no).setOpenId(id). OrderMapper extends
 * BaseMapper<Order>, so these fields feed its generic operations as well.
 */
package com.norvatia.wx.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;

import java.util.Date;

import lombok.Getter;

/**
 * Ties the class to the WX_ORDER table for MyBatis-Plus, which OrderMapper's inherited BaseMapper
 * methods rely on.
 */
@TableName("WX_ORDER")
@ApiModel(value = "Order对象", description = "")
public class Order {
	@Getter
	private String id;
	@Getter
	private String orderNo;
	@Getter
	private String openId;
	@Getter
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Date addTime;
	@Getter
	private String appName;
	/**
	 * A boxed Double, so it stays null until set, and unboxing it before that throws.
	 */
	@Getter
	private Double totalPrice;
	@Getter
	private String prepayId;
	@Getter
	private String successFlag;
	@Getter
	private String waitStatus;
	@Getter
	private String description;

	/**
	 * Returns this so setter calls can be chained.
	 */
	public Order setId(String id) {
		this.id = id;
		return this;
	}

	public Order setOrderNo(String orderNo) {
		this.orderNo = orderNo;
		return this;
	}

	public Order setOpenId(String openId) {
		this.openId = openId;
		return this;
	}

	public Order setAddTime(Date addTime) {
		this.addTime = addTime;
		return this;
	}

	public Order setAppName(String appName) {
		this.appName = appName;
		return this;
	}

	public Order setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
		return this;
	}

	public Order setPrepayId(String prepayId) {
		this.prepayId = prepayId;
		return this;
	}

	public Order setSuccessFlag(String successFlag) {
		this.successFlag = successFlag;
		return this;
	}

	public Order setWaitStatus(String waitStatus) {
		this.waitStatus = waitStatus;
		return this;
	}

	public Order setDescription(String description) {
		this.description = description;
		return this;
	}
}
