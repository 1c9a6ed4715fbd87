#!/usr/bin/env bash
# Starts the app under Robolectric as a phone starts it and shows what comes up (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
graphics=""
if [ "$(uname -m)" = x86_64 ]; then
    graphics="-Drobolectric.graphicsMode=NATIVE"
fi
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DstartArgs="$graphics" \
    -Dsurefire.printSummary=false 2>&1 | grep -vE "^\[Robolectric\] WARN"
