/*
 * Pulls the official account's follower list from WeChat, fetches each follower's profile, and
 * inserts those whose open id is not yet stored, so repeat runs add only new followers. The method
 * makes one user-list request and then one user-info request per open id, all with the same access
 * token.
 */
package com.norvatia.wx.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvatia.tools.HttpTools;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.UserOfficialAccountMapper;
import com.norvatia.wx.model.UserOfficialAccount;
import com.norvatia.wx.service.OfficialService;
import com.norvatia.wx.tools.AccessTokenTools;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OfficialServiceImpl implements OfficialService {
    @Autowired
    UserOfficialAccountMapper  userOfficialAccountMapper;

    @Override
    public ResultJSON showAllUsers(String userId) throws Exception {
        String accessToken = AccessTokenTools.getAccessToken("meeting", "offcial");
        String url="https://api.weixin.qq.com/cgi-bin/user/get?access_token="+accessToken;
        String re= HttpTools.post(url,null);
        JSONObject reJSON=JSON.parseObject(re);
        JSONObject data=reJSON.getJSONObject("data");
        // data.openid is read without checks, so a reply without a data object makes this line
        // throw before anything is stored.
        JSONArray openIds=data.getJSONArray("openid");
        // fetch each follower's info and store the ones not stored yet
        for (int i=0;i<openIds.size();i++){
            UserOfficialAccount officialAccount=new UserOfficialAccount();
            url="https://api.weixin.qq.com/cgi-bin/user/info?access_token="+accessToken+"&openid="+openIds.get(i)+"&lang=zh_CN";
            re= HttpTools.post(url,null);
            JSONObject userJSON=JSON.parseObject(re);
            officialAccount.setOpenid(userJSON.getString("openid"));
            officialAccount.setUnionid(userJSON.getString("unionid"));
            officialAccount.setSubscribe(userJSON.getString("subscribe"));
            officialAccount.setSubscribeTime(userJSON.getString("subscribe_time"));
            // Existing rows are never updated; the open id lookup alone decides whether to insert.
            if(userOfficialAccountMapper.selectByOpenIdOne(officialAccount.getOpenid())==null)
                userOfficialAccountMapper.insert(officialAccount);
        }
        // re now holds the last user-info reply, or the list reply when there were no followers,
        // and that is what gets wrapped.
        return JSONTools.toResultJSON(re);
    }
}
