/*
 * Reads update notices and marks them as read for an openId. query lists the notices for the app
 * named in the params JSON. read takes notifyId from the params JSON and inserts a read record
 * only when none exists, so repeated reads add no further rows.
 */
package com.norvatia.wx.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.UpdateNotifyMapper;
import com.norvatia.wx.mapper.UpdateNotifyRecordMapper;
import com.norvatia.wx.model.UpdateNotifyRecord;
import com.norvatia.wx.service.UpdateNotifyService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpdateNotifyServiceImpl implements UpdateNotifyService {
    @Autowired
    UpdateNotifyMapper updateNotifyMapper;
    @Autowired
    UpdateNotifyRecordMapper updateNotifyRecordMapper;

    @Override
    public ResultJSON query(String openId, String params) {
        // params must be JSON object text; if the app key is missing, null goes into the filter
        // map.
        JSONObject jsonObject = JSON.parseObject(params);
        Map<String, Object> map = new HashMap<>();
        map.put("app", jsonObject.getString("app"));
        // openId comes from the method argument, not from the params JSON.
        map.put("openId", openId);
        return JSONTools.toResultJSON(updateNotifyMapper.select(map));
    }

    @Override
    public ResultJSON read(String openId, String params) {
        JSONObject jsonObject = JSON.parseObject(params);
        Map<String, Object> map = new HashMap<>();
        map.put("notifyId", jsonObject.getString("notifyId"));
        map.put("openId", openId);
        // 已读过的不再记录
        if (updateNotifyRecordMapper.select(map).isEmpty()) {
            UpdateNotifyRecord record = new UpdateNotifyRecord();
            record.setNotifyId(jsonObject.getString("notifyId"));
            record.setOpenId(openId);
            record.setAddTime(new Date());
            updateNotifyRecordMapper.insert(record);
        }
        // Answers success whether or not a record was added.
        return JSONTools.toResultJSON("success");
    }
}
