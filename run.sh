#!/bin/sh
# Starts the program built by `mvn -B verify` (needs a DISPLAY; without one:
# xvfb-run -a -s "-screen 0 1280x1024x24" ./run.sh). The workspace (-data), where WSP.xml is kept,
# is target/rcp/workspace unless MVTOOL_WORKSPACE names another folder.
R="$(cd "$(dirname "$0")" && pwd)/target/rcp"
exec java --add-exports java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED -jar "$R/org.eclipse.equinox.launcher.jar" \
  -configuration "$R/configuration" -data "${MVTOOL_WORKSPACE:-$R/workspace}" \
  -consoleLog -clean -clearPersistedState "$@"
