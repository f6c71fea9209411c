/*
 * Obtains WeChat access tokens and caches them as rows through AccessTokenMapper, fetching new
 * ones over HTTP only when the stored row is absent or stale. Two kinds of token are handled.
 * Client-credential tokens belong to an app account (getAccessToken, getAT). Per-user web OAuth
 * tokens are created from a login code, checked, refreshed and given a unionid (getAccessTokenWeb,
 * getATInsert, checkAT, refresh, getUserInfo). All logic is static and reaches the Spring-injected
 * mappers through the instance captured in init, so the bean must be initialized before any static
 * call.
 */
package com.norvatia.wx.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.norvatia.tools.HttpTools;
import com.norvatia.wx.mapper.AccessTokenMapper;
import com.norvatia.wx.mapper.AccountMapper;
import com.norvatia.wx.model.AccessToken;
import com.norvatia.wx.model.Account;
import com.norvatia.wx.model.RresponseAccessToken;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccessTokenTools {
    @Autowired
    AccessTokenMapper accessTokenMapper;
    @Autowired
    AccountMapper accountMapper;

    /**
     * Static handle to the Spring bean, set by init; every static method reads the mappers through
     * it and fails with a NullPointerException if called before initialization.
     */
    public static AccessTokenTools accessTokenTools;

    @PostConstruct
    public void init() {
        accessTokenTools = this;
    }

    /**
     * defaultString turns an unset environment variable into an empty string instead of null, as
     * it also does for APPID and APPSECRET below.
     */
    public static String MINIPROGRAM_APPID = StringUtils.defaultString(System.getenv("WX_MINIPROGRAM_APPID"));


    public static String APPID = StringUtils.defaultString(System.getenv("WX_APPID"));

    public static String APPSECRET = StringUtils.defaultString(System.getenv("WX_APPSECRET"));
    /**
     * Built once at class initialization from APPID and APPSECRET, so later changes to those
     * static fields do not reach this URL; used by the no-argument getAccessToken and by getAT().
     */
    static String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + APPID + "&secret=" + APPSECRET;

    /**
     * Returns the stored token found for the current time, or fetches one with the global
     * credentials, stores it with addTime set to now and returns it; this path records no
     * expiresIn, app or type.
     */
    public static String getAccessToken() throws Exception {
        Date date = new Date();
        AccessToken accessToken = accessTokenTools.accessTokenMapper.select(date);
        if (accessToken != null && !StringUtils.isEmpty(accessToken.getAccessToken())) {
            return accessToken.getAccessToken();
        } else {
            String resAT = HttpTools.get(url);
            RresponseAccessToken at = JSON.parseObject(resAT, new TypeReference<RresponseAccessToken>() {
            });
            if (at != null && at.getAccess_token() != null) {
                accessToken = new AccessToken();
                accessToken.setAccessToken(at.getAccess_token());
                accessToken.setAddTime(date);
                accessTokenTools.accessTokenMapper.insert(accessToken);
                return at.getAccess_token();
            } else {
                throw new Exception("获取token失败" + resAT);
            }
        }
    }


    public static String getAccessToken(String app, String os) throws Exception {


        // Expects an account for this name and type; the app id and secret used below come from
        // it.
        Account account = accessTokenTools.accountMapper.selectByNameType(app, os);

        Date date = new Date();
        Map<String, Object> map = new HashMap<>();
        map.put("app", account.getAppName());
        map.put("type", account.getType());
        // Looks up the stored token by the account's app name and type.
        AccessToken accessToken = accessTokenTools.accessTokenMapper.selectByParam(map);
        if (accessToken == null || StringUtils.isEmpty(accessToken.getAccessToken())) {
            // A fresh token gets addTime equal to date, so the age check below sees zero age and
            // does not fetch a second time.
            accessToken = getAT(account, date);
        }
        // Renews 300 seconds before expiry: with expiresIn 7200, a token older than (7200 - 300) *
        // 1000 = 6,900,000 ms, about 115 minutes, is replaced.
        if (date.getTime() - accessToken.getAddTime().getTime() > (accessToken.getExpiresIn() - 300) * 1000) {
            accessToken = getAT(account, date);

        }
        return accessToken.getAccessToken();
    }

    /**
     * Requests a client-credential token for the given account, stores it with app, type,
     * expiresIn and addTime, and returns the stored object; a response without access_token throws
     * with the raw body.
     */
    public static AccessToken getAT(Account account, Date date) throws Exception {
        String url = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=" + account.getAppId() + "&secret=" + account.getAppSecret();
        String resAT = HttpTools.get(url);
        RresponseAccessToken at = JSON.parseObject(resAT, new TypeReference<RresponseAccessToken>() {
        });
        if (at != null && at.getAccess_token() != null) {
            AccessToken accessToken = new AccessToken();
            accessToken.setAccessToken(at.getAccess_token());
            accessToken.setAddTime(date);
            // expires_in arrives as a string and is parsed here; a missing or non-numeric value
            // throws NumberFormatException before the insert.
            accessToken.setExpiresIn(Integer.parseInt(at.getExpires_in()));
            accessToken.setApp(account.getAppName());
            accessToken.setType(account.getType());
            accessTokenTools.accessTokenMapper.insert(accessToken);
            return accessToken;
        } else {
            throw new Exception("获取token失败" + resAT);
        }
    }


    /**
     * type web
     */
    public static AccessToken getAccessTokenWeb(String accessToken, String app) throws Exception {

        // The account is needed only for its app id, in case the token must be refreshed.
        Account account = accessTokenTools.accountMapper.selectByNameType(app, "web");
        Date date = new Date();
        AccessToken at = accessTokenTools.accessTokenMapper.selectForWebByAT(accessToken);
        if (at == null) {
            // An unknown token yields null to the caller rather than an exception.
            return at;
        }
        //校验有效期
        if (date.getTime() - at.getAccessTokenTime().getTime() <= at.getExpiresIn() * 1000) {
            // Reached while the age since accessTokenTime is at most expiresIn seconds: with 7200,
            // any age up to 7,200,000 ms.
            return at;
        }
        // 已过期

        //校验at与openid是否匹配
        if (checkAT(at.getAccessToken(), at.getOpenId())) {
            // The server still accepts the token for this openid, so it is returned even though
            // its local lifetime has passed.
            return at;
        }
        // 刷新accesstoken
        at = refresh(at, account.getAppId(), "accessToken");
        // refresh has already thrown and deleted the row if the server rejected the refresh token;
        // on success, only a missing unionid needs a user-info call.
        if (StringUtils.isNotEmpty(at.getUnionId())) {
            return at;
        }
        // 需要重新获取userinfo
        //通过openId与accesstoken获取unioinid，读取用户信息需要使用
        return getUserInfo(at);

    }

    /**
     * Login-aware variant: an empty or unknown token sends the login code to getATInsert;
     * otherwise it follows the same check, refresh and unionid steps as the two-argument form, but
     * measures age from addTime.
     */
    public static AccessToken getAccessTokenWeb(String accessToken, String app, String code) throws Exception {

        Account account = accessTokenTools.accountMapper.selectByNameType(app, "web");
        Date date = new Date();
        //是否需要重新登录
        if (StringUtils.isEmpty(accessToken)) {
            //需要重新登录并保存会话信息
            return getATInsert(account, code, date);
        }

        AccessToken at = accessTokenTools.accessTokenMapper.selectForWebByAT(accessToken);

        if (at == null) {
            //登录验证已过期，重新登录
            return getATInsert(account, code, date);
        }

        //校验有效期
        if (date.getTime() - at.getAddTime().getTime() <= at.getExpiresIn() * 1000) {
            // Age is measured from addTime, which getATInsert sets at login.
            return at;
        }
        // 已过期

        //校验at与openid是否匹配
        if (checkAT(at.getAccessToken(), at.getOpenId())) {
            return at;
        }
        // 刷新accesstoken
        at = refresh(at, account.getAppId(), "accessToken");
        if (StringUtils.isNotEmpty(at.getUnionId())) {
            return at;
        }
        // 需要重新获取userinfo
        //通过openId与accesstoken获取unioinid，读取用户信息需要使用
        return getUserInfo(at);

    }

    /**
     * Fills unionid from the user-info endpoint and saves the row; an errcode in the response
     * throws with the raw body.
     */
    private static AccessToken getUserInfo(AccessToken accessToken) throws Exception {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken.getAccessToken() + "&openid=" + accessToken.getOpenId();
        String res = HttpTools.get(url);
        JSONObject jsonObject = JSON.parseObject(res);
        if (jsonObject.containsKey("errcode")) {
            throw new Exception("无法登录，" + res);
        }
        accessToken.setUnionId(jsonObject.getString("unionid"));
        accessTokenTools.accessTokenMapper.updateByPrimaryKey(accessToken);
        return accessToken;
    }

    /**
     * Exchanges the stored refresh token. Type "refreshToken" stores the returned refresh_token
     * and its time; any other type stores the new access_token and its time. Both paths overwrite
     * expiresIn, scope and openid and save the row.
     */
    private static AccessToken refresh(AccessToken accessToken, String appid, String type) throws Exception {
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + appid + "&grant_type=refresh_token&refresh_token=" + accessToken.getRefreshToken();
        String res = HttpTools.get(url);
        JSONObject jsonObject = JSON.parseObject(res);
        if (jsonObject.containsKey("errcode")) {
            // A rejected refresh removes the session row, so the next lookup by that token returns
            // null and forces a new login.
            accessTokenTools.accessTokenMapper.deleteByPrimaryKey(accessToken.getId());
            throw new Exception("登录验证已过期，请刷新浏览器后重新登录！" + res);
        }
        if (type.equals("refreshToken")) {
            accessToken.setRefreshTokenTime(new Date());
            accessToken.setRefreshToken(jsonObject.getString("refresh_token"));
        } else {
            accessToken.setAccessTokenTime(new Date());
            accessToken.setAccessToken(jsonObject.getString("access_token"));
        }
        accessToken.setExpiresIn(jsonObject.getInteger("expires_in"));
        accessToken.setScope(jsonObject.getString("scope"));
        accessToken.setOpenId(jsonObject.getString("openid"));
        accessTokenTools.accessTokenMapper.updateByPrimaryKey(accessToken);
        return accessToken;
    }

    /**
     * Asks the auth endpoint whether the token is valid for the openid; returns true only when
     * errcode is the string "0".
     */
    private static boolean checkAT(String accessToken, String openId) throws Exception {
        String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openId;
        String res = HttpTools.get(url);
        JSONObject jsonObject = JSON.parseObject(res);
        if (jsonObject.getString("errcode").equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Trades a login code for user tokens, then updates the row for the same app and unionid if
     * one exists, otherwise inserts one. Both branches set the same fields and reset addTime and
     * both token times to date.
     */
    private static AccessToken getATInsert(Account account, String code, Date date) throws Exception {
        String appid = account.getAppId();
        String secret = account.getAppSecret();
        String app = account.getAppName();
        String type = account.getType();
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?";
        url += "appid=" + appid;
        url += "&secret=" + secret;
        url += "&code=" + code;
        url += "&grant_type=authorization_code";

        String res = HttpTools.get(url);
        // An empty body is reported as a network failure before any JSON parsing.
        if (StringUtils.isEmpty(res)) {
            throw new Exception("无法登录，网络异常");
        }

        JSONObject jsonObject = JSON.parseObject(res);
        if (jsonObject.containsKey("errcode")) {
            throw new Exception("无法登录，" + res);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("app", app);
        map.put("unionId", jsonObject.getString("unionid"));
        // Matching on app and unionid lets a returning user reuse their existing row instead of
        // adding another.
        AccessToken accessToken = accessTokenTools.accessTokenMapper.selectByAppUnionId(map);

        if (accessToken == null) {
            accessToken = new AccessToken();
            accessToken.setAddTime(date);
            accessToken.setAccessToken(jsonObject.getString("access_token"));
            accessToken.setExpiresIn(jsonObject.getInteger("expires_in"));
            accessToken.setRefreshToken(jsonObject.getString("refresh_token"));
            accessToken.setScope(jsonObject.getString("scope"));
            accessToken.setOpenId(jsonObject.getString("openid"));
            accessToken.setUnionId(jsonObject.getString("unionid"));
            accessToken.setApp(app);
            accessToken.setType(type);
            accessToken.setRefreshTokenTime(date);
            accessToken.setAccessTokenTime(date);
            accessTokenTools.accessTokenMapper.insert(accessToken);
        } else {
            accessToken.setAddTime(date);
            accessToken.setAccessToken(jsonObject.getString("access_token"));
            accessToken.setExpiresIn(jsonObject.getInteger("expires_in"));
            accessToken.setRefreshToken(jsonObject.getString("refresh_token"));
            accessToken.setScope(jsonObject.getString("scope"));
            accessToken.setOpenId(jsonObject.getString("openid"));
            accessToken.setUnionId(jsonObject.getString("unionid"));
            accessToken.setApp(app);
            accessToken.setType(type);
            accessToken.setRefreshTokenTime(date);
            accessToken.setAccessTokenTime(date);
            accessTokenTools.accessTokenMapper.updateByPrimaryKey(accessToken);
        }
        return accessToken;
    }


    /**
     * Fetches a token from the static url with HttpURLConnection and returns its access_token, or
     * null when any step throws, since exceptions are printed and swallowed.
     */
    private String getAT() {
        String accessToken = null;
        try {
            URL urlGet = new URL(url);
            HttpURLConnection http = (HttpURLConnection) urlGet.openConnection();
            //设置请求方法
            http.setRequestMethod("GET");
            http.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            http.setDoOutput(true);
            http.setDoInput(true);
            System.setProperty("sun.net.client.defaultConnectTimeout", "30000");// 连接超时30秒
            System.setProperty("sun.net.client.defaultReadTimeout", "30000");// 读取超时30秒
            http.connect();

            InputStream is = http.getInputStream();
            int size = is.available();
            byte[] jsonBytes = new byte[size];
            is.read(jsonBytes);
            String message = new String(jsonBytes, "UTF-8");
            RresponseAccessToken at = JSON.parseObject(message, new TypeReference<RresponseAccessToken>() {
            });
            accessToken = at.getAccess_token();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessToken;
    }

    /**
     * Refreshes the refresh token of every row selectNeedRefresh returns for the app, using the
     * web account of each row's app; a failing refresh deletes that row and throws, leaving later
     * rows unprocessed.
     */
    public static void refreshRefreshToken(String app) throws Exception {

        Map<String, Object> map = new HashMap<>();
        map.put("app", app);
        List<AccessToken> list = accessTokenTools.accessTokenMapper.selectNeedRefresh(map);
        for (AccessToken accessToken : list) {

            Account account = accessTokenTools.accountMapper.selectByNameType(accessToken.getApp(), "web");
            refresh(accessToken, account.getAppId(), "refreshToken");
        }

    }

}
