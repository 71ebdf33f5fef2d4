#!/bin/bash
# Starts the stand-in news API server (news_server.py) for the app's tests.
#
# usage: start.sh [OUTPUT_DIR]     (default: target/server under the project root)
#
# Makes in OUTPUT_DIR, when missing: hosts (for -Djdk.net.hosts.file), server.key/server.crt
# (self-signed, every host name in subjectAltName) and truststore.jks (password "changeit", for
# -Djavax.net.ssl.trustStore). Then starts the server unless 127.0.0.1:443 already answers, and
# waits until ports 443 and 80 accept connections. Safe to run many times. Needs root (ports 80/443).
set -euo pipefail

here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
out="${1:-$root/target/server}"
mkdir -p "$out"
out="$(cd "$out" && pwd)"

names=(news-api.example api.example publisher.example newsapp.example newsportal.example
       portal.example news-legacy.example www.checkip.org)

# one run at a time per output folder
exec 9>"$out/.lock"
flock 9

if [ ! -s "$out/hosts" ]; then
    echo "127.0.0.1 ${names[*]}" > "$out/hosts.tmp"
    mv "$out/hosts.tmp" "$out/hosts"
fi

if [ ! -s "$out/server.key" ] || [ ! -s "$out/server.crt" ]; then
    san="$(printf 'DNS:%s,' "${names[@]}")"
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=${names[0]}" \
        -addext "subjectAltName=${san%,}" \
        -keyout "$out/server.key.tmp" -out "$out/server.crt.tmp" 2>/dev/null
    mv "$out/server.key.tmp" "$out/server.key"
    mv "$out/server.crt.tmp" "$out/server.crt"
    rm -f "$out/truststore.jks"
fi

if [ ! -s "$out/truststore.jks" ]; then
    rm -f "$out/truststore.jks.tmp"
    keytool -importcert -noprompt -alias news-server -file "$out/server.crt" \
        -keystore "$out/truststore.jks.tmp" -storetype JKS -storepass changeit >/dev/null 2>&1
    mv "$out/truststore.jks.tmp" "$out/truststore.jks"
fi

listening() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

# A server started for another output folder holds another certificate: stop it.
if listening 443 && ! { [ -s "$out/server.pid" ] && kill -0 "$(cat "$out/server.pid")" 2>/dev/null; }; then
    pkill -f "news_server.py" || true
    sleep 0.5
fi

pid=""
if ! listening 443; then
    nohup /usr/bin/python3 "$here/news_server.py" "$here/news.json" "$out/server.crt" "$out/server.key" "$out" \
        >>"$out/server.log" 2>&1 </dev/null 9>&- &
    pid=$!
    echo "$pid" > "$out/server.pid"
fi

for _ in $(seq 1 100); do
    if listening 443 && listening 80; then
        echo "news server up (hosts: $out/hosts, trust store: $out/truststore.jks)"
        exit 0
    fi
    if [ -n "$pid" ] && ! kill -0 "$pid" 2>/dev/null; then
        break
    fi
    sleep 0.2
done

echo "news server did not come up on 127.0.0.1:443 and :80; see $out/server.log:" >&2
tail -n 20 "$out/server.log" >&2 2>/dev/null || true
exit 1
