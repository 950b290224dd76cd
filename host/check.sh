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
ID=$(python3 "$H/console.py" "$PORT" "ss com.bralatro.jumpdesktop.ui" | sed -n 's/^\([0-9]\+\)\t.*com\.bralatro\.jumpdesktop\.ui_.*/\1/p' | head -1)
OUT=$(python3 "$H/console.py" "$PORT" ${ID:+"start $ID"} "ss com.bralatro")
"$H/stop.sh" >/dev/null 2>&1
echo "$OUT" | grep com.bralatro
fail=0
for b in com.bralatro.jumpdesktop.platform.core com.bralatro.jumpdesktop.ui; do
  echo "$OUT" | grep -E "(RESOLVED|STARTING|ACTIVE) +$b" >/dev/null || { echo "FAIL: $b is not resolved"; fail=1; }
done
# once the activator is built, the bundle must start
if unzip -l "$(ls "$H"/../ui/target/com.bralatro.jumpdesktop.ui-*.jar | head -1)" | grep -q 'ui/JumpDesktopUIPlugin.class'; then
  echo "$OUT" | grep -E "ACTIVE +com.bralatro.jumpdesktop.ui_" >/dev/null || { echo "FAIL: com.bralatro.jumpdesktop.ui does not start"; fail=1; }
fi
if [ $fail = 1 ]; then tail -40 "$H/run/check.out"; exit 1; fi
echo "start check passed"
