set -e
cd /work/main
cp src/main/java/app/bridge/PlatformBridge.java /tmp/fw2_PlatformBridge.bak
cp /work/build/framework2-pending/app/bridge/PlatformBridge.merged.java src/main/java/app/bridge/PlatformBridge.java
mkdir -p src/test/java/app/bridge
cp /work/build/framework-pending/test/app/bridge/PlatformBridgeTest.java src/test/java/app/bridge/PlatformBridgeTest.java
/work/bin/build framework2 > /tmp/fw2_inst.log 2>&1 || true
if grep -q "^\[ERROR\] src" /tmp/fw2_inst.log; then
  cp /tmp/fw2_PlatformBridge.bak src/main/java/app/bridge/PlatformBridge.java
  rm -f src/test/java/app/bridge/PlatformBridgeTest.java
  echo REVERTED; grep -A2 "^\[ERROR\] src" /tmp/fw2_inst.log | sort -u | head -20
else
  echo INSTALLED
fi
