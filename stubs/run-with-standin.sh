#!/usr/bin/env bash
# Starts the marketplace stand-in (stubs/MarketStandIn.java), then the program pointed at it
# through the JVM's proxy and trust-store settings, and stops the stand-in when the program ends.
# Build first: mvn package
set -e
cd "$(dirname "$0")/.."
PORT=${PORT:-18931}
java stubs/MarketStandIn.java "$PORT" &
standin=$!
trap 'kill $standin' EXIT
until (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.2; done
java -Dfile.encoding=UTF-8 \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
    -Djavax.net.ssl.trustStore=stubs/standin.p12 -Djavax.net.ssl.trustStorePassword=changeit \
    -jar target/realtime-rank-1.0-jar-with-dependencies.jar
