#!/usr/bin/env bash
# usage: pending/shell-held/APPLY.sh A|C   (run from anywhere; then build)
# Copies a held cluster of helper "shell" into the tree and unexcludes the first-commit files it unblocks.
set -e
cd "$(dirname "$0")"; here=$(pwd); cd /work/main
case "$1" in
  A) cp -r "$here/A-layoutdebug/src/." src/main/java/
     mkdir -p src/test/java && cp -r "$here/A-layoutdebug/test/." src/test/java/
     /work/bin/unexclude calraria/FrozenColumnShadowDecoration.kt calraria/CalraRiaBinder.kt \
       zenralio/activity/layoutmanager/debug/LayoutManagerDebugRowAdapter.kt \
       zenralio/activity/layoutmanager/debug/LayoutManagerDebugViewModel.kt \
       zenralio/activity/layoutmanager/debug/LayoutManagerDebugActivity.java
     grep -q LayoutManagerDebugActivity src/main/AndroidManifest.xml || \
       sed -i 's#        <!-- P3: main shell -->#        <!-- P3: main shell -->\n        <activity android:name="zenralio.activity.layoutmanager.debug.LayoutManagerDebugActivity" />#' src/main/AndroidManifest.xml ;;
  C) cp -r "$here/C-links/src/." src/main/java/
     /work/bin/unexclude zenralio/shared/ui/component/LinkTouchHandler.java ;;
  D) cp -r "$here/D-root/src/." src/main/java/
     mkdir -p src/test/java && cp -r "$here/D-root/test/." src/test/java/
     /work/bin/unexclude zenralio/activity/main/RootContainerActivity.java zenralio/activity/main/ActivityInterface.java \
       zenralio/activity/navmenu/NavMenuController.java
     grep -q 'activity.main.RootContainerActivity' src/main/AndroidManifest.xml || \
       sed -i 's#        <!-- P3: main shell -->#        <!-- P3: main shell -->\n        <activity android:name="zenralio.activity.main.RootContainerActivity" />#' src/main/AndroidManifest.xml ;;
  *) echo "usage: $0 D"; exit 1 ;;
esac
