#!/bin/bash
# Stops the replacement of the app's backend for local runs and tests (what start.sh started).
run=${PTT_RUN:-/tmp/ptt-server}
for n in api prosody; do
	pid=$(cat "$run/$n.pid" 2>/dev/null) || continue
	kill "$pid" 2>/dev/null
	for i in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
	rm -f "$run/$n.pid"
done
