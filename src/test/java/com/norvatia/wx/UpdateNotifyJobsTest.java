package com.norvatia.wx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.jupiter.api.Test;

class UpdateNotifyJobsTest extends JobTest {

    int unread() throws Exception {
        return call(get("/UpdateNotify/query.do").header("openId", "oMiniAlice").param("params", "{\"app\":\"meeting\"}"))
                .getJSONArray("data").size();
    }

    @Test
    void readNoticeLeavesTheUnreadList() throws Exception {
        assertEquals(1, unread());
        for (int i = 0; i < 2; i++) {
            call(post("/UpdateNotify/read.do").header("openId", "oMiniAlice").param("params", "{\"notifyId\":\"notify-1\"}"));
        }
        assertEquals(0, unread());
        assertEquals(1, jdbc.queryForObject("select count(*) from update_notify_record", Integer.class));
        assertEquals(500, call(post("/UpdateNotify/read.do").header("openId", "oMiniAlice")).getIntValue("code"));
    }
}
