#!/usr/bin/env bash
# Starts the app in Robolectric with the stand-in server (stubs/), prints the visible texts of the screen it
# reaches and saves a PNG of it.
#   tools/start.sh                                   # launcher -> login with the demo user -> main screen
#   tools/start.sh zenralio.activity.image.AboutActivity 'key=value;key2=value2'   # a named activity, with extras
#   PNG=/tmp/x.png tools/start.sh ...                # where the PNG goes (default target/screen.png)
#   RUN_USER=impact tools/start.sh                   # log in as another user of the stand-in (default demo;
#                                                    # RUN_PASSWORD, default demo123)
set -euo pipefail
cd "$(dirname "$0")/.."
args=(-Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
      "-Drun.png=${PNG:-$PWD/target/screen.png}" "-Drun.user=${RUN_USER:-demo}"
      "-Drun.password=${RUN_PASSWORD:-demo123}")
[ $# -ge 1 ] && args+=("-Drun.activity=$1")
[ $# -ge 2 ] && args+=("-Drun.extras=$2")
mvn -B -q test "${args[@]}" -Dsurefire.useFile=false -DredirectTestOutputToFile=false
