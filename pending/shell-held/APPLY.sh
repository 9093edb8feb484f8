#!/usr/bin/env bash
# usage: pending/shell-held/APPLY.sh A|B|C   (run from anywhere; then build)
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
  B) cp -r "$here/B-user-storage/src/." src/main/java/
     /work/bin/unexclude app/manage/items/StorageModelFactory.kt ;;
  C) cp -r "$here/C-links/src/." src/main/java/
     /work/bin/unexclude zenralio/shared/ui/component/LinkTouchHandler.java ;;
  *) echo "usage: $0 A|B|C"; exit 1 ;;
esac
