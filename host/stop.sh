#!/bin/bash
# stop.sh — stops a workbench started in the background by check.sh (or a driver run) and its Xvfb.
H=$(cd "$(dirname "$0")" && pwd)
P=$(cat "$H/run/eclipse.pid" 2>/dev/null)
if [ -n "$P" ] && kill -0 "$P" 2>/dev/null; then
  [ -d "$H/run/driver" ] && echo exit > "$H/run/driver/stop.req"
  for i in $(seq 50); do kill -0 "$P" 2>/dev/null || break; sleep 0.2; done
  kill "$P" 2>/dev/null && echo "killed eclipse $P"
fi
if [ -f "$H/run/xvfb.pid" ]; then kill "$(cat "$H/run/xvfb.pid")" 2>/dev/null; rm -f "$H/run/xvfb.pid"; fi
