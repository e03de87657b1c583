#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric (stubs/device), reading commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
# Maven's exec steps would swallow standard input, so it reads none.
mvn -B -q test-compile dependency:build-classpath@start-cp < /dev/null >&2
cd app/target
ALL15=$(find "${HOME}/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2" -name 'android-all-*.jar' 2>/dev/null | head -1) || true
[ -n "$ALL15" ] || mvn -B -q dependency:get -Dartifact=org.robolectric:android-all:15-robolectric-14663667-2 < /dev/null >&2
ALL15=$(find "${HOME}/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2" -name 'android-all-*.jar' | head -1)
exec java -Drobolectric.usePreinstrumentedJars=false -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "test-classes:classes:aar-test-classes:$(cat start-cp.txt):$ALL15" stubs.device.Repl "$@"
