#!/usr/bin/env bash
# Starts the stand-in backend (Backend.java) afresh in the background, after making its TLS key for the
# backend's host names and a trust store that the app's JVM is given (see the README).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
keys=$here/keys
mkdir -p "$keys"
if [ ! -f "$keys/truststore.jks" ]; then
  names=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' "$here/hosts")
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
    -ext "SAN=${names%,}" -keystore "$keys/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias backend -keystore "$keys/backend.p12" -storepass changeit -file "$keys/backend.cer"
  keytool -importcert -noprompt -alias backend -file "$keys/backend.cer" -keystore "$keys/truststore.jks" -storepass changeit
fi
# A fresh start every time: the backend's state is its seed again.
pkill -f "/stubs/backend/Backend.java" && sleep 1 || true
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
  nohup java "$here/Backend.java" "$here" "$keys/backend.p12" changeit > "$keys/backend.log" 2>&1 &
  for _ in $(seq 1 60); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 1
  done
fi
(exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null || { cat "$keys/backend.log"; exit 1; }
echo "stand-in backend up (log: $keys/backend.log)"
