-- Seed data for a run against the WeChat stand-in, which stands in for WeChat's servers (its world, world.json, holds the same apps and followers).
INSERT IGNORE INTO account (id, app_name, type, app_id, app_secret, app_desc, type_desc) VALUES
    ('account-offcial', 'meeting', 'offcial', 'wxofficial0001', 'official-secret-0001', '会议室预约', '公众号'),
    ('account-miniapp', 'meeting', 'miniapp', 'wxminiapp0001', 'miniapp-secret-0001', '会议室预约', '小程序'),
    ('account-web', 'meeting', 'web', 'wxweb0001', 'web-secret-0001', '会议室预约', '网站应用');
INSERT IGNORE INTO user_official_account (id, openid, unionid, subscribe, subscribe_time) VALUES
    ('official-alice', 'oOfficialAlice', 'unionAlice', '1', '1735689600'),
    ('official-bob', 'oOfficialBob', 'unionBob', '1', '1738368000');
INSERT IGNORE INTO user_mini_program (id, open_id, union_id, nick_name, belong_id, add_time, closing_date) VALUES
    ('mini-alice', 'oMiniAlice', 'unionAlice', 'Alice', 'room-team', '2026-01-01 09:00:00', '2027-12-31'),
    ('mini-carol', 'oMiniCarol', 'unionCarol', 'Carol', 'room-team', '2026-02-01 09:00:00', NULL);
INSERT IGNORE INTO user_phone (id, open_id, pure_phone_number) VALUES ('phone-alice', 'oMiniAlice', '13800000000');
INSERT IGNORE INTO update_notify (id, app, title, content, add_time) VALUES
    ('notify-1', 'meeting', '新版本', '会议室预约现已支持微信支付', '2026-12-01 09:00:00');
INSERT IGNORE INTO push_template_official (id, template_id, first, remark, page_path, url) VALUES
    ('template-meeting', 'TPL_MEETING', '您预约的会议即将开始', '请准时参加', 'pages/meeting/detail', NULL);
