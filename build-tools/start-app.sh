#!/usr/bin/env bash
# Starts the app under Robolectric with the server replacement on this machine and prints its screen.
# Usage: build-tools/start-app.sh [Activity (under com.talreRix) [key=value,key:int=1,... [login email]]]
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dtest.quiet=false \
  -Dlaunch.activity="${1:-}" -Dlaunch.extras="${2:-}" -Dlaunch.login="${3:-}" 2>&1 | grep -v "^\[\|WARNING\|^OpenJDK"
