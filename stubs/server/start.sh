#!/usr/bin/env bash
# Starts the stand-in chat server (server.js) in the background and waits until it answers.
#   HTTP + socket.io on $HTTP_PORT (80), HTTPS on $HTTPS_PORT (443) with a self-signed
#   certificate for every host name in ./hosts. Runtime files go to .run/ (certs, uploads, log, pid).
# The app's JVM needs:
#   -Djdk.net.hosts.file=<this dir>/hosts
#   -Djavax.net.ssl.trustStore=<this dir>/.run/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")"
HERE="$(pwd)"
RUN="$HERE/.run"
PASS=changeit
HTTP_PORT="${HTTP_PORT:-80}"
export HTTP_PORT HTTPS_PORT="${HTTPS_PORT:-443}"
mkdir -p "$RUN"

if [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
  echo "stand-in server already running (pid $(cat "$RUN/server.pid"))"
  exit 0
fi

command -v node >/dev/null || { echo "node is not installed (apt-get install -y nodejs npm)" >&2; exit 1; }
if [ ! -d node_modules ]; then
  if [ -f package-lock.json ]; then npm ci --no-audit --no-fund; else npm install --no-audit --no-fund; fi
fi

if [ ! -f "$RUN/server.p12" ] || [ ! -f "$RUN/truststore.p12" ]; then
  rm -f "$RUN/server.p12" "$RUN/truststore.p12" "$RUN/server.crt"
  SAN="$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' hosts)ip:127.0.0.1"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=comapp.example -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$RUN/server.p12" -storepass "$PASS" -keypass "$PASS" >/dev/null
  keytool -exportcert -rfc -alias server -keystore "$RUN/server.p12" -storepass "$PASS" -file "$RUN/server.crt" >/dev/null
  keytool -importcert -noprompt -alias comapp -file "$RUN/server.crt" \
    -storetype PKCS12 -keystore "$RUN/truststore.p12" -storepass "$PASS" >/dev/null
fi

nohup node server.js >>"$RUN/server.log" 2>&1 &
echo $! >"$RUN/server.pid"

for _ in $(seq 1 60); do
  if ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then break; fi
  # our own root page, not some other server on that port
  if node -e 'require("http").get("http://127.0.0.1:"+process.argv[1]+"/",{timeout:2000},r=>{let b="";r.on("data",c=>b+=c);r.on("end",()=>process.exit(r.statusCode===200&&b.startsWith("chat stand-in server")?0:1))}).on("error",()=>process.exit(1))' "$HTTP_PORT"; then
    echo "stand-in server up (pid $(cat "$RUN/server.pid")), log: $RUN/server.log"
    exit 0
  fi
  sleep 0.5
done
echo "stand-in server did not answer on port $HTTP_PORT; last log lines:" >&2
tail -n 20 "$RUN/server.log" >&2 || true
kill "$(cat "$RUN/server.pid")" 2>/dev/null || true
rm -f "$RUN/server.pid"
exit 1
