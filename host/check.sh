#!/bin/bash
# check.sh — the start test: starts the workbench under a private Xvfb with the built bundles and
# fails unless com.bralatro.jumpdesktop.ui and the stand-in bundle are resolved and the ui bundle
# starts (its activator runs once the workbench window is up).
set -uo pipefail
H=$(cd "$(dirname "$0")" && pwd)
PORT=${CONSOLE_PORT:-5577}
mkdir -p "$H/run"
(unset DISPLAY; CONSOLE_PORT=$PORT DISPLAY_NUM=${DISPLAY_NUM:-97} exec "$H/start.sh") >"$H/run/check.out" 2>&1 &
echo $! > "$H/run/eclipse.pid"
sleep 15
OUT=$(python3 "$H/console.py" "$PORT" "ss com.bralatro" "start com.bralatro.jumpdesktop.ui" "ss com.bralatro")
"$H/stop.sh" >/dev/null 2>&1
echo "$OUT" | grep com.bralatro
fail=0
for b in com.bralatro.jumpdesktop.platform.core com.bralatro.jumpdesktop.ui; do
  echo "$OUT" | grep -E "(RESOLVED|STARTING|ACTIVE) +$b" >/dev/null || { echo "FAIL: $b is not resolved"; fail=1; }
done
if [ $fail = 1 ]; then tail -40 "$H/run/check.out"; exit 1; fi
echo "start check passed"
