#!/usr/bin/env bash
# Starts the app under Robolectric (see README): the server stand-in, the host setting, the
# Application and the launcher activity; prints what the screen shows, saves target/start.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false 2>/dev/null | sed 's/\x1b\[[0-9;]*m//g' | grep -E '^(screen|  text|screenshot):'
