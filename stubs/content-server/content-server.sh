#!/bin/bash
# Stand-in for the app's two content servers, policy-host.example (privacy policy, HTTPS) and
# promotion.example (promotion list, HTTP): Debian's nginx serving .content-server/root on
# loopback, port 80 and port 443 with a self-signed certificate made at each start. The JVM
# reaches them through .content-server/hosts (-Djdk.net.hosts.file) and trusts the certificate
# through .content-server/truststore.jks (-Djavax.net.ssl.trustStore, password changeit).
# Usage: content-server.sh start|stop
set -euo pipefail
DIR="$(cd "$(dirname "$0")/../.." && pwd)/.content-server"
case "${1:-start}" in
start)
    mkdir -p "$DIR/root/content/privacy_policy" "$DIR/root/content/keyboards"
    echo "127.0.0.1 policy-host.example promotion.example" > "$DIR/hosts"
    rm -f "$DIR/truststore.jks"
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=policy-host.example \
        -addext "subjectAltName=DNS:policy-host.example,DNS:promotion.example" \
        -keyout "$DIR/key.pem" -out "$DIR/cert.pem" 2>/dev/null
    keytool -importcert -noprompt -alias content-server -file "$DIR/cert.pem" \
        -keystore "$DIR/truststore.jks" -storepass changeit >/dev/null
    sed "s#@DIR@#$DIR#g" "$(dirname "$0")/nginx.conf" > "$DIR/nginx.conf"
    nginx -c "$DIR/nginx.conf"
    ;;
stop)
    if [ -f "$DIR/nginx.pid" ]; then
        kill "$(cat "$DIR/nginx.pid")" || true
    fi
    ;;
esac
