package com.norvatia.wx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.startsWith;
import static org.mockito.Mockito.times;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.norvatia.tools.HttpTools;
import com.norvatia.wx.model.AccessToken;
import com.norvatia.wx.tools.AccessTokenTools;

import org.junit.jupiter.api.Test;

/**
 * The official account's followers, and the web sign-in tokens.
 */
class OfficialJobsTest extends JobTest {
    static final String WEB_TOKEN = "{\"access_token\":\"%s\",\"expires_in\":7200,\"refresh_token\":\"%s\",\"openid\":\"oWeb\","
            + "\"scope\":\"snsapi_userinfo\",\"unionid\":\"unionAlice\"}";

    @Test
    void showAllUsersStoresTheFollowers() throws Exception {
        jdbc.update("truncate table user_official_account");
        http.when(() -> HttpTools.get(anyString())).thenReturn(TOKEN);
        http.when(() -> HttpTools.post(startsWith("https://api.weixin.qq.com/cgi-bin/user/get?access_token=TOKEN"), isNull()))
                .thenReturn("{\"data\":{\"openid\":[\"oF1\",\"oF2\"]}}");
        for (String[] follower : new String[][] {{"oF1", "unionAlice"}, {"oF2", "unionBob"}}) {
            http.when(() -> HttpTools.post(contains("user/info?access_token=TOKEN&openid=" + follower[0]), isNull())).thenReturn(
                    "{\"openid\":\"" + follower[0] + "\",\"unionid\":\"" + follower[1] + "\",\"subscribe\":1,\"subscribe_time\":1}");
        }
        assertEquals("0", call(get("/Push/queryCanPush.do").header("userId", "oMiniAlice")).getString("data"));
        for (int i = 0; i < 2; i++) {
            call(get("/Official/showAllUsers.do").header("userId", "admin"));
        }
        assertEquals("oF1:unionAlice,oF2:unionBob", jdbc.queryForObject("select group_concat(openid, ':', unionid order by openid)"
                + " from user_official_account where subscribe = '1'", String.class));
        assertEquals("1", call(get("/Push/queryCanPush.do").header("userId", "oMiniAlice")).getString("data"));
    }

    AccessToken signIn(String code, String accessToken) throws Exception {
        http.when(() -> HttpTools.get(contains("&code=" + code + "&"))).thenReturn(String.format(WEB_TOKEN, accessToken, "R1"));
        return AccessTokenTools.getAccessTokenWeb("", "meeting", code);
    }

    @Test
    void getAccessTokenWebSignsInAUnionIdOnceAndAnswersLiveTokensFromTheStore() throws Exception {
        signIn("c1", "A1");
        AccessToken at = signIn("c2", "A2");
        assertEquals("A2", jdbc.queryForObject("select group_concat(access_token) from access_token where type = 'web'"
                + " and union_id = 'unionAlice' and open_id = 'oWeb' and refresh_token = 'R1'", String.class));
        assertEquals(at.getId(), AccessTokenTools.getAccessTokenWeb("A2", "meeting", "c3").getId());
        assertEquals(at.getId(), AccessTokenTools.getAccessTokenWeb("A2", "meeting").getId());
        http.verify(() -> HttpTools.get(anyString()), times(2));
    }

    @Test
    void getAccessTokenWebRefreshesAnExpiredToken() throws Exception {
        signIn("c1", "A1");
        jdbc.update("update access_token set add_time = now() - interval 3 hour, access_token_time = now() - interval 3 hour");
        http.when(() -> HttpTools.get(startsWith("https://api.weixin.qq.com/sns/auth?access_token=A1&openid=oWeb")))
                .thenReturn("{\"errcode\":40001}");
        http.when(() -> HttpTools.get(startsWith("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=wxweb0001&")))
                .thenReturn(String.format(WEB_TOKEN, "A3", "R1"));
        assertEquals("A3", AccessTokenTools.getAccessTokenWeb("A1", "meeting").getAccessToken());
        assertEquals("A3", jdbc.queryForObject("select access_token from access_token", String.class));
    }

    @Test
    void refreshRefreshTokenRenewsOldRefreshTokens() throws Exception {
        signIn("c1", "A1");
        jdbc.update("insert into access_token (id, app, type, refresh_token) values ('other', 'other-app', 'web', 'RX')");
        jdbc.update("update access_token set refresh_token_time = now() - interval 21 day");
        http.when(() -> HttpTools.get(contains("grant_type=refresh_token&refresh_token=R1"))).thenReturn(String.format(WEB_TOKEN, "A1", "R2"));
        AccessTokenTools.refreshRefreshToken("meeting");
        assertEquals("R2", jdbc.queryForObject("select refresh_token from access_token where refresh_token_time > now() - interval 1 day",
                String.class));
    }
}
