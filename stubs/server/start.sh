#!/bin/bash
# Starts the replacement of the app's backend for local runs and tests, in the background: prosody
# (XMPP c2s 127.0.0.1:5222, push component 5347) and the HTTP API (ApiServer.java, 127.0.0.1:9119).
# Does nothing for a part that already runs. Data, pids, logs: $PTT_RUN (default /tmp/ptt-server).
dir=$(cd "$(dirname "$0")" && pwd)
export PTT_RUN=${PTT_RUN:-/tmp/ptt-server} PTT_PROSODY_CFG=$dir/prosody.cfg.lua
mkdir -p "$PTT_RUN/prosody" || exit 1
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
wait_for() {
	for i in $(seq 150); do up "$1" && return 0; sleep 0.2; done
	echo "port $1 did not open, see $PTT_RUN" >&2; exit 1
}
if ! up 5222; then
	setsid nohup prosody --config "$PTT_PROSODY_CFG" < /dev/null > "$PTT_RUN/prosody.out" 2>&1 &
	echo $! > "$PTT_RUN/prosody.pid"
fi
wait_for 5222; wait_for 5347
if ! up 9119; then
	setsid nohup java "$dir/ApiServer.java" < /dev/null > "$PTT_RUN/api.log" 2>&1 &
	echo $! > "$PTT_RUN/api.pid"
fi
wait_for 9119
echo "backend up: API http://127.0.0.1:9119, XMPP 127.0.0.1:5222; logs in $PTT_RUN"
