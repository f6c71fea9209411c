CREATE TABLE IF NOT EXISTS account (
    id VARCHAR(64) PRIMARY KEY,
    app_name VARCHAR(64),
    type VARCHAR(32),
    app_id VARCHAR(64),
    app_secret VARCHAR(128),
    app_desc VARCHAR(255),
    type_desc VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS access_token (
    id VARCHAR(64) PRIMARY KEY,
    access_token VARCHAR(512),
    add_time DATETIME,
    expires_in INT,
    app VARCHAR(64),
    type VARCHAR(32),
    access_token_time DATETIME,
    refresh_token VARCHAR(512),
    refresh_token_time DATETIME,
    scope VARCHAR(128),
    open_id VARCHAR(64),
    union_id VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS user_mini_program (
    id VARCHAR(64) PRIMARY KEY,
    open_id VARCHAR(64),
    union_id VARCHAR(64),
    nick_name VARCHAR(128),
    avatar_url VARCHAR(512),
    belong_id VARCHAR(64),
    add_time DATETIME,
    closing_date DATE
);
CREATE TABLE IF NOT EXISTS user_phone (
    id VARCHAR(64) PRIMARY KEY,
    open_id VARCHAR(64),
    pure_phone_number VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS user_official_account (
    id VARCHAR(64) PRIMARY KEY,
    openid VARCHAR(64),
    unionid VARCHAR(64),
    subscribe VARCHAR(8),
    subscribe_time VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS update_notify (
    id VARCHAR(64) PRIMARY KEY,
    app VARCHAR(64),
    title VARCHAR(255),
    content TEXT,
    add_time DATETIME
);
CREATE TABLE IF NOT EXISTS update_notify_record (
    id VARCHAR(64) PRIMARY KEY,
    notify_id VARCHAR(64),
    open_id VARCHAR(64),
    add_time DATETIME
);
CREATE TABLE IF NOT EXISTS qr_code (
    id VARCHAR(64) PRIMARY KEY,
    user_id VARCHAR(64),
    app VARCHAR(64),
    scene VARCHAR(255),
    page VARCHAR(255),
    param_json TEXT,
    env_version VARCHAR(32),
    qr_text TEXT,
    image LONGBLOB,
    add_time DATETIME
);
CREATE TABLE IF NOT EXISTS push_subscribe_mini (
    id VARCHAR(64) PRIMARY KEY,
    tousername VARCHAR(64),
    fromusername VARCHAR(64),
    createtime VARCHAR(32),
    msgtype VARCHAR(32),
    event VARCHAR(64),
    templateid VARCHAR(128),
    subscribestatusstring VARCHAR(64),
    popupscene VARCHAR(32),
    add_time DATETIME,
    value1 VARCHAR(255),
    value2 VARCHAR(255),
    value3 VARCHAR(255),
    value4 VARCHAR(255),
    value5 VARCHAR(255),
    push_time DATETIME,
    push_flag VARCHAR(8),
    app_name VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS push_template_official (
    id VARCHAR(64) PRIMARY KEY,
    template_id VARCHAR(128),
    first VARCHAR(255),
    remark VARCHAR(255),
    page_path VARCHAR(255),
    url VARCHAR(512)
);
CREATE TABLE IF NOT EXISTS WX_ORDER (
    id VARCHAR(64) PRIMARY KEY,
    order_no VARCHAR(64),
    open_id VARCHAR(64),
    add_time DATETIME,
    app_name VARCHAR(64),
    total_price DOUBLE,
    prepay_id VARCHAR(128),
    success_flag VARCHAR(8),
    wait_status VARCHAR(8),
    description VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS pay_receive (
    id VARCHAR(64) PRIMARY KEY,
    out_trade_no VARCHAR(64),
    appid VARCHAR(64),
    mchid VARCHAR(64),
    transaction_id VARCHAR(64),
    trade_type VARCHAR(32),
    trade_state VARCHAR(32),
    trade_state_desc VARCHAR(255),
    bank_type VARCHAR(32),
    success_time VARCHAR(64),
    payer_total INT,
    openid VARCHAR(64),
    currency VARCHAR(16)
);
