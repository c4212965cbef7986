-- Prosody config of the replacement of the app's backend for local runs and tests (see start.sh).
-- PTT_RUN (default /tmp/ptt-server) holds the data and the log.
local run = ENV_PTT_RUN or "/tmp/ptt-server"
run_as_root = true
data_path = run .. "/prosody"
log = { info = run .. "/prosody.log" }
certificates = run
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_interfaces = { "127.0.0.1" }
component_ports = { 5347 }
modules_enabled = { "roster", "saslauth", "disco", "ping" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "chatserver.example"

Component "push.chatserver.example"
	component_secret = "ptt-push"
