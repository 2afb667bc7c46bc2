#!/bin/sh
# Opens an Eclipse IDE holding the TraceServer plug-in and its example caller, with the stand-in TraceServer.
# Build it first: xvfb-run -a mvn -B verify
cd "$(dirname "$0")"
ide=$(echo com.st.trace.traceserver.product/target/products/com.st.trace.traceserver.ide/linux/gtk/*)
exec java -Dtraceserver.path="$PWD/stubs/traceserver/traceserver" \
	-jar "$ide"/plugins/org.eclipse.equinox.launcher_*.jar -data "$PWD/workspace" -consoleLog "$@"
