#!/bin/bash
# check.sh — the start test and the workbench tests: starts the workbench under a private Xvfb with the
# built bundles and the workbench-tests fragment; fails unless com.bralatro.jumpdesktop.ui and the
# stand-in bundle are resolved, the ui bundle starts once its activator is built, and the workbench
# tests are built and every one passes.
set -uo pipefail
H=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$H")
PORT=${CONSOLE_PORT:-5577}
RUN=${RUN_DIR:-$H/run}; mkdir -p "$RUN"
REPORT=$RUN/hosttests.txt; rm -f "$REPORT" "$REPORT.go"
TESTS=$(ls "$ROOT"/src/test/host/target/com.bralatro.jumpdesktop.ui.hosttests-*.jar 2>/dev/null | head -1)
(unset DISPLAY; RUN_DIR=$RUN CONSOLE_PORT=$PORT DISPLAY_NUM=${DISPLAY_NUM:-97} \
  VMARGS="-Djump.hosttests.out=$REPORT ${VMARGS:-}" exec "$H/start.sh" $TESTS) >"$RUN/check.out" 2>&1 &
echo $! > "$RUN/eclipse.pid"
sleep 15
ID=$(python3 "$H/console.py" "$PORT" "ss com.bralatro.jumpdesktop.ui" | sed -n 's/^\([0-9]\+\)\t.*com\.bralatro\.jumpdesktop\.ui_.*/\1/p' | head -1)
OUT=$(python3 "$H/console.py" "$PORT" ${ID:+"start $ID"} "ss com.bralatro")
echo "$OUT" | grep com.bralatro
fail=0
for b in com.bralatro.jumpdesktop.platform.core com.bralatro.jumpdesktop.ui; do
  echo "$OUT" | grep -E "(RESOLVED|STARTING|ACTIVE) +$b" >/dev/null || { echo "FAIL: $b is not resolved"; fail=1; }
done
# once the activator is built, the bundle must start
if unzip -l "$(ls "$ROOT"/ui/target/com.bralatro.jumpdesktop.ui-*.jar | head -1)" | grep -q 'ui/JumpDesktopUIPlugin.class'; then
  echo "$OUT" | grep -E "ACTIVE +com.bralatro.jumpdesktop.ui_" >/dev/null || { echo "FAIL: com.bralatro.jumpdesktop.ui does not start"; fail=1; }
fi
[ -n "$TESTS" ] || { echo "FAIL: the workbench tests are not built"; fail=1; }
if [ $fail = 0 ]; then
  touch "$REPORT.go"
  for i in $(seq 600); do [ -f "$REPORT" ] && break; sleep 1; done
  cat "$REPORT" 2>/dev/null || { echo "FAIL: no workbench test report"; fail=1; }
  grep -q '^host tests: [0-9]* passed, 0 failed' "$REPORT" 2>/dev/null || fail=1
fi
RUN_DIR=$RUN "$H/stop.sh" >/dev/null 2>&1
if [ $fail = 1 ]; then tail -40 "$RUN/check.out"; exit 1; fi
echo "start check passed"
