#!/usr/bin/env bash
# Starts the chat server the app needs (Debian's ejabberd, config beside this file) with its
# files in /tmp/qh-ejabberd (a place the ejabberd user can reach), and writes the ejabberdctl
# command line for the backend stand-in to target/ejabberd/ctl. "start.sh stop" stops it.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
out=$(cd "$here/../.." && pwd)/target/ejabberd
dir=/tmp/qh-ejabberd
ctl="ejabberdctl --config-dir $dir --spool $dir/db --logs $dir/log --node qh@localhost"
if [ "${1:-}" = stop ]; then
	$ctl stop >/dev/null 2>&1 || true
	exit 0
fi
mkdir -p "$out" "$dir/db" "$dir/log"
cp "$here/ejabberd.yml" "$here/inetrc" "$dir/"
if $ctl status >/dev/null 2>&1; then
	# the node is up already (started from here or another checkout)
	echo "$ctl" > "$out/ctl"
	exit 0
fi
chown -R ejabberd "$dir"
$ctl start
timeout 120 $ctl started
echo "$ctl" > "$out/ctl"
