/*
 * Serves mini-program user data through UserMiniProgramMapper: lookups by one openId or by a
 * comma-separated list, a paged detail listing with default paging, and a profile upload. The
 * upload updates nickname and belongId, can save an avatar file under the configured directory,
 * and then updates the row by primary key.
 */
package com.norvatia.wx.service.impl;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.norvatia.tools.JSONTools;
import com.norvatia.tools.model.common.ResponseCodeMsg;
import com.norvatia.tools.model.common.ResultJSON;
import com.norvatia.wx.mapper.UserMiniProgramMapper;
import com.norvatia.wx.model.UserMiniProgram;
import com.norvatia.wx.service.UserInfoService;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Service
public class UserInfoServiceImpl implements UserInfoService {
    @Autowired
    UserMiniProgramMapper userMiniProgramMapper;

    /**
     * Upload directory taken from wx.upload-path, defaulting to the relative path upload.
     */
    @Value("${wx.upload-path:upload}")
    String uploadPath;

    @Override
    public ResultJSON queryByOpenId(String params) {
        // params is JSON object text carrying an openId key.
        String openId = JSON.parseObject(params).getString("openId");
        return JSONTools.toResultJSON(userMiniProgramMapper.selectUserInfoByOpenId(openId));
    }

    @Override
    public ResultJSON upload(HttpServletRequest request, String userId, String belongId, String nickName) throws Exception {
        UserMiniProgram userMiniProgram = userMiniProgramMapper.selectByOpenIdOne(userId);
        if (userMiniProgram == null) {
            // An unknown userId answers code 500 with a not-found message and nothing is written.
            return JSONTools.toResultJSON(ResponseCodeMsg.CODE_EX, "未找到小程序用户");
        }
        userMiniProgram.setNickName(nickName);
        userMiniProgram.setBelongId(belongId);
        // Only a multipart request can carry the avatar; any other request updates nickname and
        // belongId alone.
        if (request instanceof MultipartHttpServletRequest) {
            MultipartFile file = ((MultipartHttpServletRequest) request).getFile("file");
            if (file != null && !file.isEmpty()) {
                // The file name is a random UUID plus the original extension, so photo.jpg becomes
                // <uuid>.jpg inside uploadPath; avatarUrl records that file path.
                File avatar = FileUtil.file(uploadPath, IdUtil.simpleUUID() + "." + FileUtil.extName(file.getOriginalFilename()));
                FileUtil.writeFromStream(file.getInputStream(), avatar);
                userMiniProgram.setAvatarUrl(avatar.getPath());
            }
        }
        userMiniProgramMapper.updateByPrimaryKeySelective(userMiniProgram);
        return JSONTools.toResultJSON(userMiniProgram);
    }

    @Override
    public ResultJSON queryOneByOpenId(String openId) {
        return JSONTools.toResultJSON(userMiniProgramMapper.selectOneByOpenId(openId));
    }

    @Override
    public ResultJSON queryByOpenIds(MultiValueMap<String, String> params) {
        String openIds = params.getFirst("openIds");
        // openIds is split on commas without trimming, so "a,b" gives [a, b]; a missing openIds
        // parameter makes split throw NullPointerException.
        return JSONTools.toResultJSON(userMiniProgramMapper.selectInOpenIds(Arrays.asList(openIds.split(","))));
    }

    @Override
    public ResultJSON queryPageUserInfo(MultiValueMap<String, String> params) {
        // Missing or empty page and rows default to 1 and 10; non-numeric values throw
        // NumberFormatException.
        int page = Integer.parseInt(StringUtils.defaultIfEmpty(params.getFirst("page"), "1"));
        int rows = Integer.parseInt(StringUtils.defaultIfEmpty(params.getFirst("rows"), "10"));
        Map<String, Object> map = new HashMap<>();
        map.put("nickName", params.getFirst("nickName"));
        // Converts to a zero-based offset: page 3 with rows 10 gives start 20.
        map.put("start", (page - 1) * rows);
        map.put("rows", rows);
        return JSONTools.toResultJSON(userMiniProgramMapper.selectUserInfoDetail(map));
    }
}
