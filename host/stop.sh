#!/bin/bash
# stop.sh — stops a workbench started in the background by check.sh (or a driver run) and its Xvfb.
H=$(cd "$(dirname "$0")" && pwd)
RUN=${RUN_DIR:-$H/run}
P=$(cat "$RUN/eclipse.pid" 2>/dev/null)
if [ -n "$P" ] && kill -0 "$P" 2>/dev/null; then
  [ -d "$RUN/driver" ] && echo exit > "$RUN/driver/stop.req"
  for i in $(seq 50); do kill -0 "$P" 2>/dev/null || break; sleep 0.2; done
  kill "$P" 2>/dev/null && echo "killed eclipse $P"
fi
if [ -f "$RUN/xvfb.pid" ]; then kill "$(cat "$RUN/xvfb.pid")" 2>/dev/null; rm -f "$RUN/xvfb.pid"; fi
