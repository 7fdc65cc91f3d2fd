#!/usr/bin/env bash
# Stand-in for the Exact Online REST API used by this driver's tests and tries: runs ExactOnlineStub.java
# (HTTPS, self-signed certificate for start.exactonline.<region>) on this machine.
#   bash stubs/stub.sh start [--port 443] [--page-size 60] [--bulk-page-size 1000] [--token T]
#   bash stubs/stub.sh stop
#   bash stubs/stub.sh env    # JVM options that send a client's start.exactonline.* requests to the stand-in
set -eu
dir=$(cd "$(dirname "$0")" && pwd)
t=$dir/target
pass=changeit
names="start.exactonline.nl start.exactonline.be start.exactonline.co.uk start.exactonline.com start.exactonline.de start.exactonline.es start.exactonline.fr"
stop() {
	if [ -f "$t/stub.pid" ]; then
		pid=$(cat "$t/stub.pid")
		kill "$pid" 2>/dev/null || true
		for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		rm -f "$t/stub.pid"
	fi
}
case "${1:-}" in
start)
	shift
	stop
	mkdir -p "$t"
	if [ ! -f "$t/trust.p12" ]; then
		san=$(printf 'dns:%s,' $names)
		keytool -genkeypair -keystore "$t/server.p12" -storetype PKCS12 -storepass $pass -alias stub -keyalg RSA -keysize 2048 \
			-validity 3650 -dname CN=start.exactonline.nl -ext "SAN=${san%,}" 2>/dev/null
		keytool -exportcert -rfc -keystore "$t/server.p12" -storepass $pass -alias stub -file "$t/stub.cer" 2>/dev/null
		keytool -importcert -noprompt -keystore "$t/trust.p12" -storetype PKCS12 -storepass $pass -alias stub -file "$t/stub.cer" 2>/dev/null
	fi
	echo "127.0.0.1 localhost $(hostname) $names" > "$t/hosts"
	port=443 prev=
	for a in "$@"; do [ "$prev" = --port ] && port=$a; prev=$a; done
	nohup java "$dir/ExactOnlineStub.java" --data "$dir/data.txt" --keystore "$t/server.p12" --storepass $pass "$@" > "$t/stub.log" 2>&1 &
	echo $! > "$t/stub.pid"
	for i in $(seq 1 100); do
		if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then echo "stand-in running on port $port (pid $(cat "$t/stub.pid"))"; exit 0; fi
		kill -0 "$(cat "$t/stub.pid")" 2>/dev/null || { cat "$t/stub.log"; rm -f "$t/stub.pid"; exit 1; }
		sleep 0.2
	done
	echo "stand-in did not answer on port $port" >&2; exit 1;;
stop)
	stop;;
env)
	echo "-Djdk.net.hosts.file=$t/hosts -Djavax.net.ssl.trustStore=$t/trust.p12 -Djavax.net.ssl.trustStorePassword=$pass";;
*)
	echo "usage: bash stubs/stub.sh start [--port N] [--page-size N] [--bulk-page-size N] [--token T] | stop | env" >&2; exit 2;;
esac
