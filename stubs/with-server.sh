#!/usr/bin/env bash
# Runs CMD with the stand-in backend (stubs/server/StubServer.java) on 127.0.0.1:80 and :443, then
# stops it and exits with CMD's status. Usage: bash stubs/with-server.sh CMD...
# Its key and trust stores are made here with keytool (target/stub-server/, never committed); the
# server's output, with the SMS messages it "sends", goes to target/stub-server/server.log.
root=$(cd "$(dirname "$0")/.." && pwd)
dir=$root/target/stub-server
mkdir -p "$dir"
if [ ! -f "$dir/keystore.p12" ] || [ ! -f "$dir/truststore.p12" ]; then
    rm -f "$dir/keystore.p12" "$dir/truststore.p12" "$dir/stub.crt"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example \
        -ext san=dns:backend.example,dns:driver-api.example,dns:cabservice.example,dns:taxiapp.example,dns:maps.googleapis.com \
        -keystore "$dir/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit || exit 1
    keytool -exportcert -alias stub -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/stub.crt" || exit 1
    keytool -importcert -noprompt -alias stub -file "$dir/stub.crt" -keystore "$dir/truststore.p12" \
        -storetype PKCS12 -storepass changeit || exit 1
fi

java "$root/stubs/server/StubServer.java" "$dir/keystore.p12" changeit "$root/stubs/server/ratecard" \
    > "$dir/server.log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT

for _ in $(seq 120); do
    if ! kill -0 "$pid" 2>/dev/null; then
        echo "stand-in server failed to start, see $dir/server.log" >&2
        cat "$dir/server.log" >&2
        exit 1
    fi
    (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null && ready=1 && break
    sleep 0.5
done
[ -n "${ready:-}" ] || { echo "stand-in server did not answer on ports 80 and 443" >&2; exit 1; }

"$@"
status=$?
exit "$status"
