/*
 * Declares reads and writes for AccessToken records: create, read, update and delete by primary
 * key, plus single-record lookups by a Date, by a parameter map, by app id and app name, by token
 * value, and by app union id.
 */
package com.norvatia.wx.mapper;

import com.norvatia.wx.model.AccessToken;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface AccessTokenMapper {
	int deleteByPrimaryKey(String id);

	int insert(AccessToken record);

	int insertSelective(AccessToken record);
	
	AccessToken selectByPrimaryKey(String id);

	int updateByPrimaryKeySelective(AccessToken record);

	int updateByPrimaryKey(AccessToken record);

	AccessToken select(Date date);

	AccessToken selectByParam(Map<String, Object> param);

	AccessToken selectForWeb(String appId, String appName);

	AccessToken selectForWebByAT(String accessToken);

	/**
	 * Returns a list, so several tokens can come back here, unlike the single-record lookups.
	 */
	List<AccessToken> selectNeedRefresh(Map<String, Object> param);
	
	AccessToken selectByAppUnionId(Map<String, Object> param);
}
