#!/bin/bash
# start.sh [extra bundle jars/dirs...] — starts the Eclipse 4.26 IDE workbench with the built bundles
# (stubs/target, ui/target and the folder bundles in stubs/bundles with the jars built into stubs/target/bundles)
# in the Jump perspective, as the product of the branding stand-in (its welcome page under Help > Welcome),
# and waits until it closes.
# On $DISPLAY, or on a private Xvfb display (:$DISPLAY_NUM, default 99) when there is none.
# env: WORKSPACE (default: a fresh one under the run folder)  VMARGS (extra JVM arguments)
#      RUN_DIR (run folder, default host/run: configuration, copies of the bundles, workspace)
#      EXTRA_ARGS (extra Eclipse arguments)  CONSOLE_PORT (Equinox console on 127.0.0.1)
set -uo pipefail
H=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$H")
[ -d "$H/plugins" ] || { echo "host not installed: run host/install.sh" >&2; exit 1; }
BUNDLES=("$ROOT"/stubs/target/com.bralatro.jumpdesktop.platform.core-*.jar "$ROOT"/ui/target/com.bralatro.jumpdesktop.ui-*.jar)
STANDINS=("$ROOT"/stubs/bundles/*)   # the maker's other bundles, as far as a job opens a file in them
for b in "${BUNDLES[@]}"; do [ -f "$b" ] || { echo "not built: run mvn -B verify" >&2; exit 1; }; done
RUN=$(realpath -m "${RUN_DIR:-$H/run}"); rm -rf "$RUN/configuration" "$RUN/bundles"; mkdir -p "$RUN/bundles"
cp -r "${BUNDLES[@]}" "${STANDINS[@]}" "$@" "$RUN/bundles/"
cp -r "$ROOT"/stubs/target/bundles/* "$RUN/bundles/"   # the Jump Library's jars, built into those bundles
PLUGINS=$H/plugins "$H/tools/gen-config.sh" "$RUN/configuration" "$RUN"/bundles/* >/dev/null
WS=${WORKSPACE:-}
if [ -z "$WS" ]; then WS=$RUN/workspace; rm -rf "$WS"; fi
WS=$(realpath -m "$WS")
if [ -z "${DISPLAY:-}" ]; then
  N=${DISPLAY_NUM:-99}
  if ! xdpyinfo -display :$N >/dev/null 2>&1; then
    Xvfb :$N -screen 0 1400x900x24 -nolisten tcp >"$RUN/xvfb.log" 2>&1 &
    echo $! > "$RUN/xvfb.pid"
    for i in $(seq 100); do xdpyinfo -display :$N >/dev/null 2>&1 && break; sleep 0.1; done
  fi
  export DISPLAY=:$N
fi
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
LAUNCHER=$(ls /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar | head -1)
cd "$RUN"   # the working directory, where the AVS report is written
exec java -Xmx1g -Dosgi.requiredJavaVersion=17 -Dgosh.args=--nointeractive ${VMARGS:-} \
  -cp "$LAUNCHER" org.eclipse.equinox.launcher.Main \
  -install "$H" -configuration "$RUN/configuration" -data "$WS" \
  -product com.bralatro.jumpdesktop.ui.branding.product -application org.eclipse.ui.ide.workbench -nosplash -consoleLog \
  -pluginCustomization "$H/plugin_customization.ini" \
  ${CONSOLE_PORT:+-console 127.0.0.1:$CONSOLE_PORT} ${EXTRA_ARGS:-}
