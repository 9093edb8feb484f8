#!/usr/bin/env bash
# usage: pending/shell-held/APPLY.sh D   (run from anywhere; then build)
# Copies a held cluster of helper "shell" into the tree and unexcludes the first-commit files it unblocks.
set -e
cd "$(dirname "$0")"; here=$(pwd); cd /work/main
case "$1" in
  D) cp -r "$here/D-root/src/." src/main/java/
     mkdir -p src/test/java && cp -r "$here/D-root/test/." src/test/java/
     /work/bin/unexclude zenralio/activity/main/RootContainerActivity.java zenralio/activity/main/ActivityInterface.java \
       zenralio/activity/navmenu/NavMenuController.java
     grep -q 'activity.main.RootContainerActivity' src/main/AndroidManifest.xml || \
       sed -i 's#        <!-- P3: main shell -->#        <!-- P3: main shell -->\n        <activity android:name="zenralio.activity.main.RootContainerActivity" />#' src/main/AndroidManifest.xml ;;
  *) echo "usage: $0 D"; exit 1 ;;
esac
