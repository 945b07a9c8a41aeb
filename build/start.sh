#!/bin/bash
# Starts the app in its host (Robolectric) and reads commands from standard input (README.md).
set -e
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" com.torbedor.host.AppHost
