#!/usr/bin/env bash
# Starts the service on port 8080 against the WeChat stand-in (stubs/WeChatStandIn.java, on 127.0.0.1:443).
set -eu
cd "$(dirname "$0")"
bash .ci/mariadb
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
run=stubs/run
mkdir -p $run
[ -f $run/wx.p12 ] || keytool -genkeypair -alias wx -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore $run/wx.p12 -storepass standin -dname CN=api.weixin.qq.com \
    -ext SAN=dns:api.weixin.qq.com,dns:api.mch.weixin.qq.com,dns:localhost,ip:127.0.0.1
[ -f $run/merchant.pem ] || openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out $run/merchant.pem 2>/dev/null
echo "127.0.0.1 localhost api.weixin.qq.com api.mch.weixin.qq.com" > $run/hosts
pkill -f WeChatStandIn.java || true
java -cp "$(cat target/classpath.txt)" stubs/WeChatStandIn.java stubs/world.json $run/wx.p12 standin > $run/standin.log 2>&1 &
mariadb wx < src/main/resources/schema.sql
mariadb wx < stubs/seed.sql
# the stand-in keeps its tokens in memory: those stored by an earlier run are no longer valid
mariadb wx -e "DELETE FROM access_token"
export WX_APPID=wxofficial0001 WX_APPSECRET=official-secret-0001 WX_MINIPROGRAM_APPID=wxminiapp0001 \
    WX_PAY_MCHID=1900000001 WX_PAY_SERIAL_NO=5157F09EFDC096DE15EBE81A47057A7232F1B8E1 \
    WX_PAY_PRIVATE_KEY=$run/merchant.pem WX_PAY_APIV3KEY=StandInApiV3Key0123456789abcdefg \
    WX_PAY_NOTIFY_URL=http://localhost:8080/Pay/receive.do
exec java -Djdk.net.hosts.file=$run/hosts -Djavax.net.ssl.trustStore=$run/wx.p12 \
    -Djavax.net.ssl.trustStorePassword=standin -jar target/wx-1.0.0.jar
