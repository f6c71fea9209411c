/*
 * Exercises the user endpoints end to end through MockMvc, sending each request with the inherited
 * call and form helpers and reading the JSON that call returns. The checks rely on seeded users
 * oMiniAlice and oMiniCarol, with Alice subscribed and Carol not. The upload test renames Alice to
 * Al, and the nickname filter test expects the name Alice, so those checks hold only if each test
 * starts from the same seeded data.
 */
package com.norvatia.wx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

class UserJobsTest extends JobTest {

    @Test
    void queryUserInfoAnswersTheUserWithPhone() throws Exception {
        // The lookup key travels as a JSON string inside the single params query parameter, and
        // the answer carries the phone number along with the profile.
        JSONObject user = call(get("/User/queryUserInfo.do").param("params", "{\"openId\":\"oMiniAlice\"}")).getJSONObject("data");
        assertEquals("Alice", user.getString("nickName"));
        assertEquals("unionAlice", user.getString("unionId"));
        assertEquals("13800000000", user.getString("phone"));
    }

    @Test
    void queryOneByOpenIdAndQueryByOpenIds() throws Exception {
        assertEquals("Carol", call(get("/api/User/queryOneByOpenId.do").param("openId", "oMiniCarol")).getJSONObject("data").getString("nickName"));
        // oUnknown matches no user, so three ids give two results: ids that match nothing are
        // dropped rather than failing the query.
        JSONArray users = call(form("/api/User/queryByOpenIds.do", "openIds=oMiniAlice,oMiniCarol,oUnknown")).getJSONArray("data");
        assertEquals(2, users.size());
    }

    @Test
    void queryPageUserInfoPagesNewestFirstAndFiltersByNickName() throws Exception {
        // With rows=1 only the first row of page 1 comes back, and Carol being that row shows the
        // newest user sorts first; her subscribe flag arrives as the string "0".
        JSONArray page = call(form("/api/User/queryPageUserInfo.do", "page=1&rows=1")).getJSONArray("data");
        assertEquals(1, page.size());
        assertEquals("Carol", page.getJSONObject(0).getString("nickName"));
        assertEquals("0", page.getJSONObject(0).getString("subscribe"));
        // The filter lic is only part of Alice, so nickName matches a substring, not the whole
        // name.
        JSONArray alice = call(form("/api/User/queryPageUserInfo.do", "nickName=lic")).getJSONArray("data");
        assertEquals(1, alice.size());
        assertEquals("1", alice.getJSONObject(0).getString("subscribe"));
    }

    @Test
    void uploadStoresTheProfileAndImage() throws Exception {
        byte[] image = {1, 2, 3};
        call(multipart("/User/upload.do").file(new MockMultipartFile("file", "me.png", "image/png", image))
                .param("userId", "oMiniAlice").param("belongId", "b2").param("nickName", "Al"));
        JSONObject user = call(get("/User/queryUserInfo.do").param("params", "{\"openId\":\"oMiniAlice\"}")).getJSONObject("data");
        assertEquals("Al", user.getString("nickName"));
        assertEquals("b2", user.getString("belongId"));
        // avatarUrl is read back as a local file path whose bytes must equal the uploaded ones.
        assertArrayEquals(image, Files.readAllBytes(Path.of(user.getString("avatarUrl"))));

        // No file part is sent here. An unknown user fails inside the JSON body, as code 500 with
        // the message, which call still returns for checking.
        JSONObject unknown = call(multipart("/User/upload.do").param("userId", "oUnknown").param("nickName", "x"));
        assertEquals(500, unknown.getIntValue("code"));
        assertEquals("未找到小程序用户", unknown.getString("msg"));
    }
}
